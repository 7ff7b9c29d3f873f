package com.jalridor.hmsh.collect.bean;

/**
 * status 0 means done; other values are error codes.
 */
public class SetCollectElemResult {
	private boolean isSuccess;
	private int status;

	public boolean isSuccess() {
		return isSuccess;
	}
	public int getStatus() {
		return status;
	}
}
