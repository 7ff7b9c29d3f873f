package com.jalridor.hmsh.rest;

/**
 * errorCode "0" means done; errorMsg is the text to show.
 */
public class LoginResponse {
	private String errorCode;
	private String errorMsg;

	public String getErrorCode() {
		return errorCode;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
}
