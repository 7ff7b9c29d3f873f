package com.jalridor.hmsh.entity;

/**
 * id identifies the code that was sent; registerUser sends it back.
 */
public class UserRegisterCodeResponse {
	private String id;
	private String message;

	public String getId() {
		return id;
	}
	public String getMessage() {
		return message;
	}
}
