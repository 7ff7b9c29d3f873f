package com.jalridor.hmsh.rest;

import com.jalridor.hmsh.chatforum.db.ChatForumInfo;

import java.util.HashMap;
import java.util.List;

/**
 * The messages of a chat (other.chatList) with the goods and the store that a store chat is
 * about. The news screens read the same reply as result (1 = done), items or ForumInfoArrary
 * (the messages, as comments) and error.
 */
public class ChatForumResponse {
	private Other other;
	public int result;
	public List<ChatForumInfo> items;
	public List<ChatForumInfo> ForumInfoArrary;
	public Error error;

	public Other getOther() {
		return other;
	}

	public static class Other {
		private List<ChatForumInfo> chatList;
		private List<HashMap<String, Object>> goods;
		private List<HashMap<String, Object>> stores;

		public List<ChatForumInfo> getChatList() {
			return chatList;
		}
		public List<HashMap<String, Object>> getGoods() {
			return goods;
		}
		public List<HashMap<String, Object>> getStores() {
			return stores;
		}
	}

	public static class Error {
		public String description;
	}
}
