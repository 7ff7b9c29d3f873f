/*
 * Static state shared by the calendar screens, mainly the list result that CalendarNewActivity
 * fetches, plus enums for list type and time format.
 */
package com.jalridor.hmsh.calendar;

import android.graphics.drawable.Drawable;

import com.jalridor.hmsh.calendar.calendarbean.ListResult;
import com.jalridor.hmsh.discussion.group.NoticeResult;

public class Common_field {
	
	public enum ListType {
		calendar, recentDocs;
	}
	public enum DateTimeType {
		shortTime, normalTime
	}
	public static String actiontoken;
	
	public static NoticeResult listNoticeResult;
	/**
	 * Set after a successful list request; the more button rebuilds its adapter from it.
	 */
	public static ListResult listTaskResult;
	public static ListResult listTaskResult_temp;
	public static ListType listType;
	
	public static String currentDate;
	public static Drawable drawable;
	public static Boolean isGotFlag = false; 
	private String[] dayNumber = new String[7];

}
