package com.jalridor.hmsh.entity;

/**
 * Removes userid (a member leaving) or userids (members removed by the creator) from group docId.
 */
public class DeleteMembersRequest {
	private String docId;
	private String userid;
	private String[] userids;

	public void setDocId(String docId) {
		this.docId = docId;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setUserids(String[] userids) {
		this.userids = userids;
	}
}
