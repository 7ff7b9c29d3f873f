package com.jalridor.hmsh.contact.next;

import com.j256.ormlite.field.DatabaseField;

/**
 * A contact of the contact list, kept in the local table: a user the phone's address book
 * matched (isFriend "1" or "0"), with the address-book entry it matched (your_*) and the last
 * message of the chat with that user (docid, last_*).
 */
public class ContactNew {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String id_user;
	@DatabaseField
	private String username;
	@DatabaseField
	private String surname;
	@DatabaseField
	private String firstname;
	@DatabaseField
	private String publishedname;
	@DatabaseField
	private String mobilenum;
	@DatabaseField
	private String selfdesc;
	@DatabaseField
	private String statusmessage;
	@DatabaseField
	private String livinglocname;
	@DatabaseField
	private String personalemail;
	@DatabaseField
	private String dob;
	@DatabaseField
	private String gender;
	@DatabaseField
	private String contact_indexes;
	@DatabaseField
	private String contact_ids;
	@DatabaseField
	private String isFriend;
	@DatabaseField
	private String your_contact_id;
	@DatabaseField
	private String your_name;
	@DatabaseField
	private String docid;
	@DatabaseField
	private String your_personalemails;
	@DatabaseField
	private String your_mobilenums;
	@DatabaseField
	private String last_enterdate;
	@DatabaseField
	private String last_crmk;
	@DatabaseField
	private String last_forumnoteid;
	@DatabaseField
	private String profilePic;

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
	public void setSurname(String surname) {
		this.surname = surname;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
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
	public void setSelfdesc(String selfdesc) {
		this.selfdesc = selfdesc;
	}
	public String getStatusmessage() {
		return statusmessage;
	}
	public void setStatusmessage(String statusmessage) {
		this.statusmessage = statusmessage;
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
	public void setDob(String dob) {
		this.dob = dob;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setContact_indexes(String contact_indexes) {
		this.contact_indexes = contact_indexes;
	}
	public void setContact_ids(String contact_ids) {
		this.contact_ids = contact_ids;
	}
	public String getIsFriend() {
		return isFriend;
	}
	public void setIsFriend(String isFriend) {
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
	public String getDocid() {
		return docid;
	}
	public void setDocid(String docid) {
		this.docid = docid;
	}
	public void setYour_personalemails(String your_personalemails) {
		this.your_personalemails = your_personalemails;
	}
	public void setYour_mobilenums(String your_mobilenums) {
		this.your_mobilenums = your_mobilenums;
	}
	public void setLast_enterdate(String last_enterdate) {
		this.last_enterdate = last_enterdate;
	}
	public void setLast_crmk(String last_crmk) {
		this.last_crmk = last_crmk;
	}
	public void setLast_forumnoteid(String last_forumnoteid) {
		this.last_forumnoteid = last_forumnoteid;
	}
	public String getProfilePic() {
		return profilePic;
	}
	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}
}
