package com.jalridor.hmsh.entity;

import java.util.List;

/**
 * The body of addMembersToChatGroup: the users to add to the group docId (none: a new group).
 */
public class AddGroupRequest {
	private String docId;
	private List<String> userids;

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public void setUserids(List<String> userids) {
		this.userids = userids;
	}
}
