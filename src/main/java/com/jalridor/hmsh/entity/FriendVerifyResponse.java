/*
 * Read-only reply to a friend request, giving isSuccess and the server's message text.
 */
package com.jalridor.hmsh.entity;

public class FriendVerifyResponse {
	private boolean isSuccess;
	private String message;

	public boolean isSuccess() {
		return isSuccess;
	}
	public String getMessage() {
		return message;
	}
}
