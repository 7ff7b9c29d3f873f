/*
 * The outer class holds no fields of its own, so each conversation row is read as a DocInfo.
 */
package com.jalridor.hmsh.rest;

/**
 * The reply of getDocsChatList.php as getChats reads it; DocInfo is one conversation of it.
 */
public class ChatResponse {

	/**
	 * Every field is private with a getter and no setter, so values come only from the reply as it
	 * is read in.
	 */
	public static class DocInfo {
		private String docId;
		private String appname;
		private String contentHtml;
		private String userName;
		private String lastChatMessage;
		private String lastChatTime;
		private String bubbleText;

		public String getDocId() {
			return docId;
		}
		public String getAppname() {
			return appname;
		}
		public String getContentHtml() {
			return contentHtml;
		}
		public String getUserName() {
			return userName;
		}
		public String getLastChatMessage() {
			return lastChatMessage;
		}
		public String getLastChatTime() {
			return lastChatTime;
		}
		public String getBubbleText() {
			return bubbleText;
		}
	}
}
