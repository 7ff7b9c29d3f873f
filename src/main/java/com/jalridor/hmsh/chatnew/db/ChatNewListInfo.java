/*
 * Holds one chat-list row as an ORMLite entity that DataBaseHelper creates, drops and recreates,
 * and that callers reach through its getStudentDao DAO. Every field marked with @DatabaseField
 * becomes a column. Each getter and setter copies its value straight through with no checks or
 * conversion, so null and empty strings reach the database as given. Because the class is
 * Serializable, an instance can also be passed whole between components, including the one field
 * that is never stored.
 */
package com.jalridor.hmsh.chatnew.db;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * ORMLite builds objects by reflection and needs a no-argument constructor. The implicit default
 * one serves here, so adding a constructor with parameters also means declaring an explicit empty
 * one.
 */
public class ChatNewListInfo implements Serializable{
	/**
	 * Fixed so that serialized instances stay readable after fields change. Altering it makes
	 * earlier serialized forms fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -568326366991222220L;
	/**
	 * Assigned by the database when a row is created through the DAO. A fresh object reads 0 until
	 * then, and updates or deletes by id depend on it being set.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String login_userid;
	@DatabaseField
	private String chat_icon;
	@DatabaseField
	private String id_user;
	@DatabaseField
	private String username;
	@DatabaseField
	private String lastChatTime;
	@DatabaseField
	private String filedmsgId;
	@DatabaseField
	private String docId;
	@DatabaseField
	private String lastChatMessage;
	@DatabaseField
	private String appname;
	@DatabaseField
	private String bubbleText;
	@DatabaseField
	private String appid;
	@DatabaseField
	private String subject;
	@DatabaseField
	private String icon;
	@DatabaseField
	private String app_icon;
	@DatabaseField
	private String contentHtml;
	@DatabaseField
	private String chat_username;
	/**
	 * Kept as text, not a boolean, so whatever string a caller sets is stored as is. The same name
	 * in UserInfo is a boolean column.
	 */
	@DatabaseField
	private String isSeen;
	@DatabaseField
	private String backgroundColor;
	@DatabaseField
	private String muteStatus;
	@DatabaseField
	private String other_userid;
	@DatabaseField
	private String isSended;
	@DatabaseField
	private String duration;
	@DatabaseField
	private String voiceName;
    @DatabaseField
	private String flag;
    private String project_id;

	public String getProject_id() {
		return project_id;
	}

	public void setProject_id(String project_id) {
		this.project_id = project_id;
	}

	public String getOther_userid() {
		return other_userid;
	}

	public void setOther_userid(String other_userid) {
		this.other_userid = other_userid;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getVoiceName() {
		return voiceName;
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getIsSended() {
		return isSended;
	}

	public void setIsSended(String isSended) {
		this.isSended = isSended;
	}

	public String getApp_icon() {
		return app_icon;
	}

	public void setApp_icon(String app_icon) {
		this.app_icon = app_icon;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogin_userid() {
		return login_userid;
	}

	public void setLogin_userid(String login_userid) {
		this.login_userid = login_userid;
	}

	public String getChat_icon() {
		return chat_icon;
	}

	public void setChat_icon(String chat_icon) {
		this.chat_icon = chat_icon;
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

	public String getLastChatTime() {
		return lastChatTime;
	}

	public void setLastChatTime(String lastChatTime) {
		this.lastChatTime = lastChatTime;
	}

	public String getFiledmsgId() {
		return filedmsgId;
	}

	public void setFiledmsgId(String filedmsgId) {
		this.filedmsgId = filedmsgId;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getLastChatMessage() {
		return lastChatMessage;
	}

	public void setLastChatMessage(String lastChatMessage) {
		this.lastChatMessage = lastChatMessage;
	}

	public String getContentHtml() {
		return contentHtml;
	}

	public void setContentHtml(String contentHtml) {
		this.contentHtml = contentHtml;
	}

	public String getChat_username() {
		return chat_username;
	}

	public void setChat_username(String chat_username) {
		this.chat_username = chat_username;
	}

	public String getIsSeen() {
		return isSeen;
	}

	public void setIsSeen(String isSeen) {
		this.isSeen = isSeen;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getBubbleText() {
		return bubbleText;
	}

	public void setBubbleText(String bubbleText) {
		this.bubbleText = bubbleText;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMuteStatus() {
		return muteStatus;
	}

	public void setMuteStatus(String muteStatus) {
		this.muteStatus = muteStatus;
	}

}
