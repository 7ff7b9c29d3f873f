package com.jalridor.hmsh.rest;

/**
 * Asks for the messages of chat docId newer than maxId, or older than minId.
 */
public class ChatMinRequest {
	private String docId;
	private String maxId;
	private String minId;

	public void setDocId(String docId) {
		this.docId = docId;
	}
	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}
	public void setMinId(String minId) {
		this.minId = minId;
	}
}
