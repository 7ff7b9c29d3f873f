/*
 * Holds one notice entry for either a group or a contact chat, with plain text fields and three
 * map-valued message bodies. Nothing is set by default, so fields that do not apply to an
 * instance's kind stay null unless a caller fills them. Getters and setters only store and return
 * values, with no checks.
 */
package com.jalridor.hmsh.entity;

import java.util.HashMap;

public class NoticeEntity {
	
	private String lastsend_forumnoteid;//for contact
	private String lastrec_forumnoteid;//for contact
	private String id;//for group or contact
	/**
	 * id and docId exist side by side; nothing in this class ties them together or derives one
	 * from the other.
	 */
	private String docId;//for group or contact
	private String mime;//for group or contact
	
	private String appid;//for group
	private String otheruserid;//for contact
	private String viewusername;//for contact
	/**
	 * dateTime is kept as text; no format is parsed or enforced here.
	 */
	private String dateTime;//for group and contact
	private String chat_username;//for group and contact
	private String userIcon;//for group and contact
	private String appname;//for group
	private String appicon;//for group
	private String bubbleText;//for group and contact
	private String subject;//for group and contact
	//for group and contact
	private String message;
	/**
	 * The three map fields carry untyped content: values are Object and need a cast, and lookups
	 * of missing keys give null. Each setter stores the given map itself, so later edits by its
	 * owner show through the getter.
	 */
	private HashMap<String, Object> imageMsg;
	private HashMap<String, Object> voiceMsg;
	private HashMap<String, Object> mapMsg;
	
	public String getLastsend_forumnoteid() {
		return lastsend_forumnoteid;
	}
	public void setLastsend_forumnoteid(String lastsend_forumnoteid) {
		this.lastsend_forumnoteid = lastsend_forumnoteid;
	}
	public String getLastrec_forumnoteid() {
		return lastrec_forumnoteid;
	}
	public void setLastrec_forumnoteid(String lastrec_forumnoteid) {
		this.lastrec_forumnoteid = lastrec_forumnoteid;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMime() {
		return mime;
	}
	public void setMime(String mime) {
		this.mime = mime;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
	public String getOtheruserid() {
		return otheruserid;
	}
	public void setOtheruserid(String otheruserid) {
		this.otheruserid = otheruserid;
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public String getAppicon() {
		return appicon;
	}
	public void setAppicon(String appicon) {
		this.appicon = appicon;
	}

	public String getBubbleText() {
		return bubbleText;
	}
	public void setBubbleText(String bubbleText) {
		this.bubbleText = bubbleText;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getAppname() {
		return appname;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
	public String getChat_username() {
		return chat_username;
	}
	public void setChat_username(String chat_username) {
		this.chat_username = chat_username;
	}

	public HashMap<String, Object> getImageMsg() {
		return imageMsg;
	}
	public void setImageMsg(HashMap<String, Object> imageMsg) {
		this.imageMsg = imageMsg;
	}
	public HashMap<String, Object> getVoiceMsg() {
		return voiceMsg;
	}
	public void setVoiceMsg(HashMap<String, Object> voiceMsg) {
		this.voiceMsg = voiceMsg;
	}
	public HashMap<String, Object> getMapMsg() {
		return mapMsg;
	}
	public void setMapMsg(HashMap<String, Object> mapMsg) {
		this.mapMsg = mapMsg;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	/**
	 * viewusername is separate from chat_username; each has its own accessor pair and neither
	 * falls back to the other.
	 */
	public String getViewusername() {
		return viewusername;
	}
	public void setViewusername(String viewusername) {
		this.viewusername = viewusername;
	}

	
}
