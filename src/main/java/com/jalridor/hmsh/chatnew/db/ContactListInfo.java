package com.jalridor.hmsh.chatnew.db;

import com.j256.ormlite.field.DatabaseField;

/**
 * A contact of the phone's address book: its contacts-provider id, name, number, email and the
 * time it was last changed (ms), which tells which contacts changed since the last sync.
 */
public class ContactListInfo {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String contact_id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String number;
	@DatabaseField
	private String email;
	@DatabaseField
	private long updateTime;

	public String getContact_id() {
		return contact_id;
	}
	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
