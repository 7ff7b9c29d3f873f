package com.jalridor.hmsh.discussion.group;

/**
 * Asks for the notice of group chat docId.
 */
public class NoticeRequest {
	public String docId;
}
