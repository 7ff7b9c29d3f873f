/*
 * Holds one friend record, either built from a phone contact or stored as an ORMLite row in the
 * table that RecmmendFriendDatabaseHelper creates. Fields marked @DatabaseField become columns.
 * logo and email carry no annotation, so they exist only in memory.
 */
package com.jalridor.hmsh.contact;

import android.widget.ImageView;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class MyFriend implements Serializable{
	private static final long serialVersionUID = -66832636699183333L;
	
	/**
	 * Assigned by the database on insert because generatedId is set; a new object holds 0 until
	 * then.
	 */
	@DatabaseField(generatedId=true)
	private int id;
	@DatabaseField
	private String docId; 
	@DatabaseField
	private String name; 
	@DatabaseField
	private String letter;
	@DatabaseField
	private String lastMsg;
	@DatabaseField
	private String headurl;
	private ImageView logo;
	@DatabaseField
	private String add;
	@DatabaseField
	private String visit;
	@DatabaseField
	private String  login_id;
	@DatabaseField
	private String mobile_number;
	@DatabaseField
	private String contact_id;
	@DatabaseField
	private String id_user;
	/**
	 * Stored as a boolean column; its accessors are isFriend and setFriend rather than get-style
	 * names.
	 */
	@DatabaseField
	private boolean isFriend;
	/**
	 * Not a column, so an email set by MobileContactReceiver is not kept when the object is saved
	 * and read back.
	 */
	private String email;
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobile_number() {
		return mobile_number;
	}
	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLogin_id() {
		return login_id;
	}
	public void setLogin_id(String login_id) {
		this.login_id = login_id;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getContact_id() {
		return contact_id;
	}
	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}
	public String getVisit() {
		return visit;
	}
	public void setVisit(String visit) {
		this.visit = visit;
	}
	public String getAdd() {
		return add;
	}
	public void setAdd(String add) {
		this.add = add;
	}
	
	public boolean isFriend() {
		return isFriend;
	}
	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	
	public ImageView getLogo() {
		return logo;
	}
	public void setLogo(ImageView logo) {
		this.logo = logo;
	}
	public String getHeadurl() {
		return headurl;
	}
	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
	public String getLastMsg() {
		return lastMsg;
	}
	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}
	
	public String getId_user() {
		return id_user;
	}
	public void setId_user(String id_user) {
		this.id_user = id_user;
	}
	
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
}
