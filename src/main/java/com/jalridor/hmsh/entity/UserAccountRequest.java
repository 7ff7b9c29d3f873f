/*
 * Request body carrying one userid, which is set only through its setter.
 */
package com.jalridor.hmsh.entity;

public class UserAccountRequest {
	private String userid;

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
