package com.jalridor.hmsh.model;

/**
 * The login body: the account and password, the screen size (bh/bw and wh/ww), the login time in
 * seconds and the scope.
 */
public class LoginRequest {
	private String username;
	private String password;
	private int bh;
	private int bw;
	private int wh;
	private int ww;
	private String login_time_stamp;
	private String scopeid;

	public LoginRequest(String username, String password) {
		this.username = username;
		this.password = password;
	}
	public void setBh(int bh) {
		this.bh = bh;
	}
	public void setBw(int bw) {
		this.bw = bw;
	}
	public void setWh(int wh) {
		this.wh = wh;
	}
	public void setWw(int ww) {
		this.ww = ww;
	}
	public void setLogin_time_stamp(String login_time_stamp) {
		this.login_time_stamp = login_time_stamp;
	}
	public void setScopeid(String scopeid) {
		this.scopeid = scopeid;
	}
}
