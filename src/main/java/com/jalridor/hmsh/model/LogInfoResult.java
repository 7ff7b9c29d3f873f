/*
 * A reply that carries only whether the call succeeded.
 */
package com.jalridor.hmsh.model;

public class LogInfoResult {
	private boolean isSuccess;

	public boolean getIsSuccess() {
		return isSuccess;
	}
}
