package com.jalridor.hmsh.ormlite;

import com.j256.ormlite.field.DatabaseField;

/**
 * A message as the chat screen saves it: its chat (docId), its text or file (content), its kind
 * (flag), a voice message's file name and length.
 */
public class ChatMsg {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String docId;
	@DatabaseField
	private String content;
	@DatabaseField
	private String flag;
	@DatabaseField
	private String timeInstatance;
	@DatabaseField
	private String voiceName;

	public void setDocId(String docId) {
		this.docId = docId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public void setTimeInstatance(String timeInstatance) {
		this.timeInstatance = timeInstatance;
	}
	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}
}
