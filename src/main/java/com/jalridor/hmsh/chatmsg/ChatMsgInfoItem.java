package com.jalridor.hmsh.chatmsg;

/**
 * A row of the group settings list: its title, its value (content) and a picture (imgUrl).
 */
public class ChatMsgInfoItem {
	private String title;
	private String content;
	private String imgUrl;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
