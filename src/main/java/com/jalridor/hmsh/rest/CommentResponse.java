package com.jalridor.hmsh.rest;

/**
 * The reply to a sent message: errorCode "0" = done, the newest messages of the chat
 * (other.chatList) and the ids of the last received and last sent ones. The news screens read the
 * same reply as result (1 = done) and error.
 */
public class CommentResponse {
	private boolean isSuccess;
	private String message;
	private String errorCode;
	private String lastrec_forumnoteid;
	private String lastsend_forumnoteid;
	private ChatForumResponse.Other other;
	public int result;
	public ChatForumResponse.Error error;

	public boolean getIsSuccess() {
		return isSuccess;
	}
	public String getMessage() {
		return message;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public String getLastrec_forumnoteid() {
		return lastrec_forumnoteid;
	}
	public String getLastsend_forumnoteid() {
		return lastsend_forumnoteid;
	}
	public ChatForumResponse.Other getOther() {
		return other;
	}
}
