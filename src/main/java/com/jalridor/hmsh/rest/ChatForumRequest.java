package com.jalridor.hmsh.rest;

/**
 * Asks for the messages of chat docId newer than maxId (all of them without maxId).
 */
public class ChatForumRequest {
	private String docId;
	private String token;
	private String maxId;

	public void setDocId(String docId) {
		this.docId = docId;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}
}
