/*
 * Holds a success flag, a message and four count values, all counts kept as Strings, with plain
 * accessors and no logic.
 */
package com.jalridor.hmsh.entity;

public class UnreadCountResponse {
	/**
	 * Stays false until setSuccess runs; JavaBeans naming exposes it as the property success.
	 */
	private boolean  isSuccess; 
	private String message;
	/**
	 * Counts are text, so a caller summing them must parse each one. Joining "3" and "2" as
	 * Strings gives "32" rather than 5, and a null count makes Integer.parseInt throw.
	 */
	private String lastChatDocs_unreadCount;
	private String friendRequests_unreadCount;
	private String newsFeeds_unseenCount;
	private String instantMsgs_unseenCount;
	
	public String getInstantMsgs_unseenCount() {
		return instantMsgs_unseenCount;
	}
	public void setInstantMsgs_unseenCount(String instantMsgs_unseenCount) {
		this.instantMsgs_unseenCount = instantMsgs_unseenCount;
	}
	public String getNewsFeeds_unseenCount() {
		return newsFeeds_unseenCount;
	}
	public void setNewsFeeds_unseenCount(String newsFeeds_unseenCount) {
		this.newsFeeds_unseenCount = newsFeeds_unseenCount;
	}
	public String getLastChatDocs_unreadCount() {
		return lastChatDocs_unreadCount;
	}
	public void setLastChatDocs_unreadCount(String lastChatDocs_unreadCount) {
		this.lastChatDocs_unreadCount = lastChatDocs_unreadCount;
	}
	public String getFriendRequests_unreadCount() {
		return friendRequests_unreadCount;
	}
	public void setFriendRequests_unreadCount(String friendRequests_unreadCount)
	{
		this.friendRequests_unreadCount = friendRequests_unreadCount;
	} 
	
	public boolean isSuccess() {
		return isSuccess;
	}
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
}
