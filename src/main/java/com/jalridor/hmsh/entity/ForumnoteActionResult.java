package com.jalridor.hmsh.entity;

/**
 * errorCode "0" means the actions were taken.
 */
public class ForumnoteActionResult {
	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}
}
