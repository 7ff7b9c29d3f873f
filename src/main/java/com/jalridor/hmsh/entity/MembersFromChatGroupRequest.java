/*
 * Request body carrying one group docId, which is set only through its setter.
 */
package com.jalridor.hmsh.entity;

public class MembersFromChatGroupRequest {
	private String docId;

	public void setDocId(String docId) {
		this.docId = docId;
	}
}
