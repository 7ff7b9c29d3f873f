package com.jalridor.hmsh.discussion.group;

import com.jalridor.hmsh.calendar.calendarbean.ListResult;

/**
 * The notice of a group chat (other.list): one item of the notice list, with its picture, time,
 * text and place.
 */
public class NoticeResult {
	public Other other;

	public static class Other {
		public ListResult.Item list;
	}
}
