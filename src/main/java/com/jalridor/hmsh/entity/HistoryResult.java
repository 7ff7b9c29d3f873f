/*
 * Holds one page of a history listing: a status, a success flag, a message, count and index
 * values, and a list of FavouriteItem entries, plus a Next block of further values. The object is
 * a plain container with no logic. Setters store what they are given and getters return the same
 * references. Every value except the flag is a String, including counts and indexes, so callers
 * parse them themselves.
 */
package com.jalridor.hmsh.entity;

import java.util.HashMap;
import java.util.List;

public class HistoryResult {
	private String status;
	/**
	 * loadMore has no getter or setter, so it can be read and written only as a public field.
	 */
	public String loadMore;
	/**
	 * itemCount and itemIndexMin are public and also have accessors; both routes use the same
	 * field, so a direct assignment is visible through the getter.
	 */
	public String itemCount; 
	public String itemIndexMin;
	private String itemIndexMax;
	private List<FavouriteItem> items;
	/**
	 * Stays false until setSuccess is called; under JavaBeans naming the isSuccess/setSuccess pair
	 * forms a property called success, not isSuccess.
	 */
	private boolean isSuccess;
	private String message;
	
	/**
	 * Null until assigned directly, since it has no accessor.
	 */
	public Next next;
		
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getItemCount() {
		return itemCount;
	}
	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
	}
	public String getItemIndexMin() {
		return itemIndexMin;
	}
	public void setItemIndexMin(String itemIndexMin) {
		this.itemIndexMin = itemIndexMin;
	}
	public String getItemIndexMax() {
		return itemIndexMax;
	}
	public void setItemIndexMax(String itemIndexMax) {
		this.itemIndexMax = itemIndexMax;
	}
	
	public List<FavouriteItem> getItems() {
		return items;
	}
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show
	 * through getItems.
	 */
	public void setItems(List<FavouriteItem> items) {
		this.items = items;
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
	
	/**
	 * Static nested, so it can be created without an existing HistoryResult instance.
	 */
	public static class FavouriteItem{	
		private String id;
		private String reader_userid;
		private String wfformdocid;
		private String goods_id;
		private String goods_itemid;
		private String stores_id;
		private String enterdate;
		private String isread;
		private String readdate;
		private String sender_userid;
		private String newsfeedtype;
		
		/**
		 * Untyped maps: values come back as Object and must be cast by the reader, and a missing
		 * key gives null rather than an error.
		 */
		private HashMap<String,Object> good;  
		private HashMap<String,Object> store; 
		private String logid;
		private String logtypeid;
		private HashMap<String,Object> feed; 
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getReader_userid() {
			return reader_userid;
		}
		public void setReader_userid(String reader_userid) {
			this.reader_userid = reader_userid;
		}
		public String getWfformdocid() {
			return wfformdocid;
		}
		public void setWfformdocid(String wfformdocid) {
			this.wfformdocid = wfformdocid;
		}
		public String getGoods_id() {
			return goods_id;
		}
		public void setGoods_id(String goods_id) {
			this.goods_id = goods_id;
		}
		public String getGoods_itemid() {
			return goods_itemid;
		}
		public void setGoods_itemid(String goods_itemid) {
			this.goods_itemid = goods_itemid;
		}
		public String getStores_id() {
			return stores_id;
		}
		public void setStores_id(String stores_id) {
			this.stores_id = stores_id;
		}
		public String getEnterdate() {
			return enterdate;
		}
		public void setEnterdate(String enterdate) {
			this.enterdate = enterdate;
		}
		public String getIsread() {
			return isread;
		}
		public void setIsread(String isread) {
			this.isread = isread;
		}
		public String getReaddate() {
			return readdate;
		}
		public void setReaddate(String readdate) {
			this.readdate = readdate;
		}
		public String getSender_userid() {
			return sender_userid;
		}
		public void setSender_userid(String sender_userid) {
			this.sender_userid = sender_userid;
		}
		public String getNewsfeedtype() {
			return newsfeedtype;
		}
		public void setNewsfeedtype(String newsfeedtype) {
			this.newsfeedtype = newsfeedtype;
		}
		public HashMap<String, Object> getGood() {
			return good;
		}
		public void setGood(HashMap<String, Object> good) {
			this.good = good;
		}
		public HashMap<String, Object> getStore() {
			return store;
		}
		public void setStore(HashMap<String, Object> store) {
			this.store = store;
		}
		public String getLogid() {
			return logid;
		}
		public void setLogid(String logid) {
			this.logid = logid;
		}
		public String getLogtypeid() {
			return logtypeid;
		}
		public void setLogtypeid(String logtypeid) {
			this.logtypeid = logtypeid;
		}
		public HashMap<String, Object> getFeed() {
			return feed;
		}
		public void setFeed(HashMap<String, Object> feed) {
			this.feed = feed;
		}
		
	}
	
	/**
	 * Only public String fields with no accessors; each stays null until assigned.
	 */
	public static class Next{
		public String type;
		public String id_user;
		public String itemsLimit;
		public String itemsIndexMin;
		
	}
}
