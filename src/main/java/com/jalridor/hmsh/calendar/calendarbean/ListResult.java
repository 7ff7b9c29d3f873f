/*
 * Holds a list response: status and count fields, all counts kept as strings, plus an Other
 * wrapper whose list carries Item records. An Item can point to a Geo holding a place name and two
 * latitude/longitude pairs. Other and Item are static nested classes, while Geo and the two
 * coordinate classes are inner classes.
 */
package com.jalridor.hmsh.calendar.calendarbean;

import java.util.ArrayList;
import java.util.List;

public class ListResult implements Cloneable  {
	
	        public Boolean isSuccess;
	        public String status;
	        public String message;
	        public String itemCount;
	        public String unreadCount;
	        public String itemIndexMax;
	        public String itemIndexMin;
	        public String itemsIndexMax;
	        public String itemsIndexMin;
	        public Other other;  
 
  public static class Other {     
	    /**
	     * Starts as an empty list, so a freshly built Other never has a null list.
	     */
	    public List<Item> list = new ArrayList<Item>();     
  }                                                                           

   public static class Item {
	    public String  subject; 
	    public String  id_user;     
	    public String  start_date;
	    public String  sec_taken;
	    public String  UserVarcharField1;            
		public String  username;
		public String senderid;
		public String workerid;	
		public String workergroupid;
		public String message_body;
		public String geoloc_id;
		public String appid;
		public String geoloc_uuid;
		public String appname;
		public String app_icon;
		public Boolean isSeen;
		public Geo geo;
		public String icon;
		public String contenthtml;
		public String lastChatTime;
		public String lastChatMessage;
		public String chat_username;
		public String chat_icon;
		public String contentHtml;
		public String bubbleText;
		public String backgroundColor;
		public String docId;
   } 
   /**
    * As a non-static inner class, a Geo can only be constructed directly through an enclosing
    * ListResult instance.
    */
   public class Geo {
	    public String geoloc_name;
		public LocgeoGoogle locgeo_google;
		public LocgeoBaidu locgeo_baidu;
	}
	public class LocgeoGoogle {
	    public String latitude;
		public String longitude;
	}
	public class LocgeoBaidu {
	    public String latitude;
		public String longitude;
	}
}
