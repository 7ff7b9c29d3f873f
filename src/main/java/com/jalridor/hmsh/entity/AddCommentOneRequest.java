package com.jalridor.hmsh.entity;

/**
 * The text of a chat message (crmk).
 */
public class AddCommentOneRequest {
	private String crmk;

	public void setCrmk(String crmk) {
		this.crmk = crmk;
	}
}
