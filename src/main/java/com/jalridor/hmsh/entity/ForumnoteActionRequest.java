package com.jalridor.hmsh.entity;

import java.util.List;

/**
 * Actions on chat messages (actiontype "D" deletes one), each naming the message (forumnoteid),
 * its chat (wfformdocid) and when it was taken (appenterdate).
 */
public class ForumnoteActionRequest {
	private List<ChatDelete> items;

	public void setItems(List<ChatDelete> items) {
		this.items = items;
	}

	public static class ChatDelete {
		private String wfformdocid;
		private String forumnoteid;
		private String appenterdate;
		private String actiontype;

		public void setWfformdocid(String wfformdocid) {
			this.wfformdocid = wfformdocid;
		}
		public void setForumnoteid(String forumnoteid) {
			this.forumnoteid = forumnoteid;
		}
		public void setAppenterdate(String appenterdate) {
			this.appenterdate = appenterdate;
		}
		public void setActiontype(String actiontype) {
			this.actiontype = actiontype;
		}
	}
}
