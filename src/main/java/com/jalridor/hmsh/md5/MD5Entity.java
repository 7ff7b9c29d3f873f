package com.jalridor.hmsh.md5;

/**
 * The signed part of a session-bound request: AndroidMethod.doneMd5 fills it from the
 * user_login_sn and timestamp that the login stored in the session.
 */
public class MD5Entity {
	public String timestamp;
	public String md5;
}
