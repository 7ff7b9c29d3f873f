/*
 * Holds a login outcome: error and message text, a success flag, a user_login_sn string, an IMInfo
 * value and a nested LoginResultBody, each behind a getter and setter.
 */
package com.jalridor.hmsh.model;

import com.jalridor.hmsh.rest.IMInfo;

public class LoginResult {
    private String error;
	private String user_login_sn;
	private IMInfo prosodyim;
	private String file;
	/**
	 * A primitive boolean, so it reads false until set. isSuccess is a Boolean and reads null
	 * instead.
	 */
	private boolean isActionRuned;
	private Boolean isSuccess;
	private String message;
	private LoginResultBody other;
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getUser_login_sn() {
		return user_login_sn;
	}

	public void setUser_login_sn(String user_login_sn) {
		this.user_login_sn = user_login_sn;
	}

	public IMInfo getProsodyim() {
		return prosodyim;
	}

	public void setProsodyim(IMInfo prosodyim) {
		this.prosodyim = prosodyim;
	}

	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	/**
	 * Uses the is-prefix form for a primitive boolean, so the bean property name is actionRuned
	 * and its setter is setActionRuned.
	 */
	public boolean isActionRuned() {
		return isActionRuned;
	}
	public void setActionRuned(boolean isActionRuned) {
		this.isActionRuned = isActionRuned;
	}
	public Boolean getIsSuccess() {
		return isSuccess;
	}
	public void setIsSuccess(Boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public LoginResultBody getOther() {
		return other;
	}
	public void setOther(LoginResultBody other) {
		this.other = other;
	}
	/**
	 * Prints file, isActionRuned, isSuccess, message, other and prosodyim. error and user_login_sn
	 * are not included, and other prints through LoginResultBody.toString.
	 */
	@Override
	public String toString() {
		return "LoginResult [file=" + file + ", isActionRuned="
				+ isActionRuned + ", isSuccess=" + isSuccess + ", message="
				+ message + ", other=" + other + ", prosodyim="
				+ prosodyim + "]";
	}
}
