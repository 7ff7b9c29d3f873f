/*
 * Reply to a member removal that carries only isSuccess, and nothing reads it back into the
 * request.
 */
package com.jalridor.hmsh.entity;

public class DeleteMembersResponse {
	private boolean isSuccess;

	public boolean isSuccess() {
		return isSuccess;
	}
}
