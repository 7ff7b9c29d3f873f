/*
 * Page of history feeds: success flag, message, index range, count, loadMore marker, the Feed list
 * and a Next record. Counts and indexes are strings.
 */
package com.jalridor.hmsh.model;

import java.util.ArrayList;
import java.util.HashMap;

public class GetHistoryFeedListResult {
	public Boolean isSuccess;
	public String message;
	public String itemIndexMin;
	public String itemIndexMax;
	public String itemCount;
	public String loadMore;
	/**
	 * feeds and next have no default, so they are null until assigned.
	 */
	public ArrayList<Feed> feeds;
	public Next next;

	/**
	 * Ref_user, Ref_feed and last_wfforumnote are untyped maps, and collections is a list of maps.
	 * Readers must check keys and cast values themselves.
	 */
	public static class Feed {
		public String UserVarcharField1;// 是(1-isForward)还是否
		public String formdocid;
		public String message_body;
		public String last_save_date;
		public String UserIntField4;
		public String UserIntField5;
		public String formtypeid;
		public String commentCount;
		public String likeCount;
		public String repostedCount;
		public Boolean isLiked;
		public String msubject;
		public String sender_name;
		public String senderid;
		public String sender_pic;
		public String actiontoken;
		public String changedate;
		public HashMap<String, Object> Ref_user;
		public HashMap<String, Object> Ref_feed;
		public HashMap<String, Object> last_wfforumnote;
		public ArrayList<HashMap<String, Object>> collections;
		/**
		 * Defaults to false, so hasRef is non-null before anything sets it.
		 */
		public Boolean hasRef=false;
	}

	/**
	 * Holds the paging values itemsIndexMin and itemsLimit as strings, with id_user and type.
	 */
	public static class Next {
		public String id_user;
		public String type;
		public String itemsIndexMin;
		public String itemsLimit;
	}
}
