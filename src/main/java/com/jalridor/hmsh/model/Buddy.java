package com.jalridor.hmsh.model;

/**
 * A person of the buddy list: name, status, picture, the last chat time and the unread count
 * (bubbleText); userId is the chat to open.
 */
public class Buddy {
	private String userId;
	private String name;
	private String statusMsg;
	private String icon;
	private String lastChatTime;
	private String bubbleText;

	public String getUserId() {
		return userId;
	}
	public String getName() {
		return name;
	}
	public String getStatusMsg() {
		return statusMsg;
	}
	public String getIcon() {
		return icon;
	}
	public String getLastChatTime() {
		return lastChatTime;
	}
	public String getBubbleText() {
		return bubbleText;
	}
}
