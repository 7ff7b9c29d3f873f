/*
 * Holds a reply in private fields that are exposed only through getters. The page's rows sit one
 * level down in Other, and NextEntity carries the four paging values to copy into the next
 * request.
 */
package com.jalridor.hmsh.rest;

import com.jalridor.hmsh.chatnew.db.ChatNewListInfo;

import java.util.List;

/**
 * A page of the conversation list (other.list) and where the next page starts (next). error "-9"
 * means the session is gone.
 */
public class ChatListNewResponse {
	private boolean isSuccess;
	private String message;
	/**
	 * Kept as text, so the "-9" code must be matched as a string.
	 */
	private String error;
	private Other other;
	private NextEntity next;

	public boolean isSuccess() {
		return isSuccess;
	}
	public String getMessage() {
		return message;
	}
	public String getError() {
		return error;
	}
	public Other getOther() {
		return other;
	}
	public NextEntity getNext() {
		return next;
	}

	public static class Other {
		private List<ChatNewListInfo> list;

		public List<ChatNewListInfo> getList() {
			return list;
		}
	}

	/**
	 * All four values are strings, like the request's setters, so they can be passed across
	 * unchanged.
	 */
	public static class NextEntity {
		private String itemsIndexMin;
		private String itemsLimit;
		private String search_id_user;
		private String search_type;

		public String getItemsIndexMin() {
			return itemsIndexMin;
		}
		public String getItemsLimit() {
			return itemsLimit;
		}
		public String getSearch_id_user() {
			return search_id_user;
		}
		public String getSearch_type() {
			return search_type;
		}
	}
}
