package com.jalridor.hmsh.entity;

/**
 * The reply of deleteContact.
 */
public class DelContactResponse {
	private boolean isSuccess;

	public boolean isSuccess() {
		return isSuccess;
	}
}
