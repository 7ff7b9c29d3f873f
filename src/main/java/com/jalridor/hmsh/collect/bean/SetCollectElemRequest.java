package com.jalridor.hmsh.collect.bean;

/**
 * Changes the caption (item.subject) of picture wfcollectelem_id of a collection.
 */
public class SetCollectElemRequest {
	private String wfcollectelem_id;
	private Item item;

	public void setWfcollectelem_id(String wfcollectelem_id) {
		this.wfcollectelem_id = wfcollectelem_id;
	}
	public void setItem(Item item) {
		this.item = item;
	}

	public static class Item {
		private String subject;

		public void setSubject(String subject) {
			this.subject = subject;
		}
	}
}
