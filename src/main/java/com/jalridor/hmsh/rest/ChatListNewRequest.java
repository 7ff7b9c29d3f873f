package com.jalridor.hmsh.rest;

/**
 * Asks for a page of the conversation list; the paging fields are copied from the last reply's
 * next.
 */
public class ChatListNewRequest {
	private String[] docIds;
	private String listType;
	private String itemsIndexMin;
	private String itemsLimit;
	private String search_id_user;
	private String search_type;

	public void setDocIds(String[] docIds) {
		this.docIds = docIds;
	}
	public void setListType(String listType) {
		this.listType = listType;
	}
	public void setItemsIndexMin(String itemsIndexMin) {
		this.itemsIndexMin = itemsIndexMin;
	}
	public void setItemsLimit(String itemsLimit) {
		this.itemsLimit = itemsLimit;
	}
	public void setSearch_id_user(String search_id_user) {
		this.search_id_user = search_id_user;
	}
	public void setSearch_type(String search_type) {
		this.search_type = search_type;
	}
}
