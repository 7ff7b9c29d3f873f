/*
 * Holds a reply made of a success flag, a status, an item count, a message and a list of
 * ContactMsgNew entries, each of which may point to one ChatMsg. ContactMsgNew and ChatMsg are
 * inner, non-static classes, so each is created through an existing response, as in response.new
 * ContactMsgNew(), and keeps a reference to it. Apart from two booleans, every scalar is a String.
 * All lists and the chat object are stored by reference, with no copying or checks.
 */
package com.jalridor.hmsh.entity;

import java.util.List;

public class UsersByContactsNewResponse {
	
	/**
	 * Stays false until setSuccess runs; with the is/set naming, bean introspection reports a
	 * property named success.
	 */
	private boolean isSuccess;
	
	/**
	 * itemCount is text, and nothing here compares it with items.size(), so the two can disagree.
	 */
	private String itemCount;
	private String status;
	private List<ContactMsgNew> items;
	private String message;
	
	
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
	
	public List<ContactMsgNew> getItems() {
		return items;
	}
	/**
	 * Stores the given list itself; a null list is accepted and handed back unchanged.
	 */
	public void setItems(List<ContactMsgNew> items) {
		this.items = items;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public boolean isSuccess() {
		return isSuccess;
	}
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	
	
	
	  /**
	   * ChatMsg is an inner class of the response, not of ContactMsgNew, so building a chat for an
	   * entry still needs the outer response, as in response.new ChatMsg(), before setChat.
	   */
	  public class ContactMsgNew{
		private String id_user;
		/**
		 * Null until setChat is given a ChatMsg, so callers reading chat fields must check it
		 * first.
		 */
		private ChatMsg chat;
		private String docId;
		private String username;
		private String surname;//last name
		private String firstname;
		private String publishedname;//nick name
		private String mobilenum;
		private String selfdesc;//my signature
		private String statusmessage;
		private String livinglocname;//my living location name
		private String personalemail;
		private String picwfemltableid;
		/**
		 * Primitive, so it starts false rather than null; the isFriend/setFriend pair makes its
		 * bean property name friend.
		 */
		private boolean isFriend;
		private String bkgdwfemltableid;
		/**
		 * profilePic, profilePicUrl and picwfemltableid are three separate fields; no accessor
		 * fills one from another.
		 */
		private String profilePic;
		private String profilePicUrl;
		private String backgroundPicUrl;
		private String viewUserName;
		
		
		/**
		 * dob is plain text; no date format is applied here.
		 */
		private String dob;
		private String gender;
		/**
		 * contact_indexes and contact_ids are separate lists with separate setters; nothing keeps
		 * their sizes or orders in step.
		 */
		private List<String> contact_indexes;
		private List<String> contact_ids;
		private String your_contact_id;
		private String your_name;
		/**
		 * The your_ lists are likewise kept as given and may be null.
		 */
		private List<String> your_personalemails;
		private List<String> your_mobilenums;
		
		
		
		public String getProfilePic() {
			return profilePic;
		}
		public void setProfilePic(String profilePic) {
			this.profilePic = profilePic;
		}
		public String getDocId() {
			return docId;
		}
		public void setDocId(String docId) {
			this.docId = docId;
		}
		public String getId_user() {
			return id_user;
		}
		public void setId_user(String id_user) {
			this.id_user = id_user;
		}
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public String getSurname() {
			return surname;
		}
		public void setSurname(String surname) {
			this.surname = surname;
		}
		public String getFirstname() {
			return firstname;
		}
		public void setFirstname(String firstname) {
			this.firstname = firstname;
		}
		public String getPublishedname() {
			return publishedname;
		}
		public void setPublishedname(String publishedname) {
			this.publishedname = publishedname;
		}
		public String getMobilenum() {
			return mobilenum;
		}
		public void setMobilenum(String mobilenum) {
			this.mobilenum = mobilenum;
		}
		public String getSelfdesc() {
			return selfdesc;
		}
		public void setSelfdesc(String selfdesc) {
			this.selfdesc = selfdesc;
		}
		public String getStatusmessage() {
			return statusmessage;
		}
		public void setStatusmessage(String statusmessage) {
			this.statusmessage = statusmessage;
		}
		public String getLivinglocname() {
			return livinglocname;
		}
		public void setLivinglocname(String livinglocname) {
			this.livinglocname = livinglocname;
		}
		public String getPersonalemail() {
			return personalemail;
		}
		public void setPersonalemail(String personalemail) {
			this.personalemail = personalemail;
		}
		
		public String getPicwfemltableid() {
			return picwfemltableid;
		}
		public void setPicwfemltableid(String picwfemltableid) {
			this.picwfemltableid = picwfemltableid;
		}
		public String getBkgdwfemltableid() {
			return bkgdwfemltableid;
		}
		public void setBkgdwfemltableid(String bkgdwfemltableid) {
			this.bkgdwfemltableid = bkgdwfemltableid;
		}
		public String getDob() {
			return dob;
		}
		public void setDob(String dob) {
			this.dob = dob;
		}
		public String getGender() {
			return gender;
		}
		public void setGender(String gender) {
			this.gender = gender;
		}
		public List<String> getContact_indexes() {
			return contact_indexes;
		}
		public void setContact_indexes(List<String> contact_indexes) {
			this.contact_indexes = contact_indexes;
		}
		public List<String> getContact_ids() {
			return contact_ids;
		}
		public void setContact_ids(List<String> contact_ids) {
			this.contact_ids = contact_ids;
		}
		public boolean isFriend() {
			return isFriend;
		}
		public void setFriend(boolean isFriend) {
			this.isFriend = isFriend;
		}
		public String getYour_contact_id() {
			return your_contact_id;
		}
		public void setYour_contact_id(String your_contact_id) {
			this.your_contact_id = your_contact_id;
		}
		public String getYour_name() {
			return your_name;
		}
		public void setYour_name(String your_name) {
			this.your_name = your_name;
		}
		public List<String> getYour_personalemails() {
			return your_personalemails;
		}
		public void setYour_personalemails(List<String> your_personalemails) {
			this.your_personalemails = your_personalemails;
		}
		public List<String> getYour_mobilenums() {
			return your_mobilenums;
		}
		public void setYour_mobilenums(List<String> your_mobilenums) {
			this.your_mobilenums = your_mobilenums;
		}
		public ChatMsg getChat() {
			return chat;
		}
		/**
		 * Stores the ChatMsg reference, so a later change to that ChatMsg is seen through getChat.
		 */
		public void setChat(ChatMsg chat) {
			this.chat = chat;
		}
		
		
		public String getProfilePicUrl() {
			return profilePicUrl;
		}
		public void setProfilePicUrl(String profilePicUrl) {
			this.profilePicUrl = profilePicUrl;
		}
		public String getBackgroundPicUrl() {
			return backgroundPicUrl;
		}
		public void setBackgroundPicUrl(String backgroundPicUrl) {
			this.backgroundPicUrl = backgroundPicUrl;
		}
		public String getViewUserName() {
			return viewUserName;
		}
		public void setViewUserName(String viewUserName) {
			this.viewUserName = viewUserName;
		}
		
		}
	  
	 
	 /**
	  * All six fields are Strings with accessors only; last_enterdate and the id fields are not
	  * parsed or checked.
	  */
	 public class ChatMsg{
		private String formdocid; 
		private String last_enterdate;
		private String last_crmk;
		private String last_forumnoteid;
		private String last_wfemltableid;
		private String workergroupid; 
		public String getWorkergroupid() {
			return workergroupid;
		}
		public void setWorkergroupid(String workergroupid) {
			this.workergroupid = workergroupid;
		}
		public String getFormdocid() {
			return formdocid;
		}
		public void setFormdocid(String formdocid) {
			this.formdocid = formdocid;
		}
		public String getLast_enterdate() {
			return last_enterdate;
		}
		public void setLast_enterdate(String last_enterdate) {
			this.last_enterdate = last_enterdate;
		}
		public String getLast_crmk() {
			return last_crmk;
		}
		public void setLast_crmk(String last_crmk) {
			this.last_crmk = last_crmk;
		}
		public String getLast_forumnoteid() {
			return last_forumnoteid;
		}
		public void setLast_forumnoteid(String last_forumnoteid) {
			this.last_forumnoteid = last_forumnoteid;
		}
		/**
		 * last_wfemltableid is one of four last_ fields; nothing here requires them to come from
		 * the same entry or to be set together.
		 */
		public String getLast_wfemltableid() {
			return last_wfemltableid;
		}
		public void setLast_wfemltableid(String last_wfemltableid) {
			this.last_wfemltableid = last_wfemltableid;
		}
			
		}
	
}
