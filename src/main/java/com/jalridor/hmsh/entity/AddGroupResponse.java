package com.jalridor.hmsh.entity;

/**
 * The reply of addMembersToChatGroup: the group's docId.
 */
public class AddGroupResponse {
	private boolean isSuccess;
	private String docId;

	public boolean isSuccess() {
		return isSuccess;
	}

	public String getDocId() {
		return docId;
	}
}
