package com.jalridor.hmsh.entity;

/**
 * A friend request to userid, with a note (msubject).
 */
public class FriendVerifyRequest {
	private String userid;
	private String msubject;

	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setMsubject(String msubject) {
		this.msubject = msubject;
	}
}
