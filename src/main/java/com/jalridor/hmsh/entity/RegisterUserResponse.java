package com.jalridor.hmsh.entity;

import com.jalridor.hmsh.model.LoginResultBody;
import com.jalridor.hmsh.rest.IMInfo;

/**
 * The reply of a registration or a code login: the same session body as the login reply.
 */
public class RegisterUserResponse {
	private boolean isSuccess;
	private String message;
	private String user_login_sn;
	private IMInfo prosodyim;
	private LoginResultBody other;

	public boolean isSuccess() {
		return isSuccess;
	}
	public String getMessage() {
		return message;
	}
	public String getUser_login_sn() {
		return user_login_sn;
	}
	public IMInfo getProsodyim() {
		return prosodyim;
	}
	public LoginResultBody getOther() {
		return other;
	}
}
