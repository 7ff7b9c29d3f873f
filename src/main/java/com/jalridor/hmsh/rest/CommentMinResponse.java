/*
 * A reply with a success flag, a message text and a list of ChatForumInfo messages, each read
 * through a getter.
 */
package com.jalridor.hmsh.rest;

import com.jalridor.hmsh.chatforum.db.ChatForumInfo;

import java.util.List;

public class CommentMinResponse {
	private boolean isSuccess;
	private String message;
	private List<ChatForumInfo> chatList;

	public boolean isSuccess() {
		return isSuccess;
	}
	public String getMessage() {
		return message;
	}
	public List<ChatForumInfo> getChatList() {
		return chatList;
	}
}
