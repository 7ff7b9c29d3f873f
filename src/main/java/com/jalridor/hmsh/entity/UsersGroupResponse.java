/*
 * Read-only reply giving isSuccess and totalList, where each group is a UserInfo row from the chat
 * database package.
 */
package com.jalridor.hmsh.entity;

import com.jalridor.hmsh.chatnew.db.UserInfo;

import java.util.List;

/**
 * The group chats of the user.
 */
public class UsersGroupResponse {
	private boolean isSuccess;
	private List<UserInfo> totalList;

	public boolean isSuccess() {
		return isSuccess;
	}
	public List<UserInfo> getTotalList() {
		return totalList;
	}
}
