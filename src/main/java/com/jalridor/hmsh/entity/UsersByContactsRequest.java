/*
 * Request body posting the address book as MobileContact entries. The caller fills each entry
 * through setters and then sets the whole list once.
 */
package com.jalridor.hmsh.entity;

import java.util.List;

/**
 * The contacts of the phone's address book, to be matched with the users.
 */
public class UsersByContactsRequest {
	private List<MobileContact> contacts;

	public void setContacts(List<MobileContact> contacts) {
		this.contacts = contacts;
	}

	public static class MobileContact {
		private String contact_id;
		private String name;
		/**
		 * These are lists because one contact can hold several emails and several mobile numbers.
		 */
		private List<String> personalemails;
		private List<String> mobilenums;

		public void setContact_id(String contact_id) {
			this.contact_id = contact_id;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setPersonalemails(List<String> personalemails) {
			this.personalemails = personalemails;
		}
		public void setMobilenums(List<String> mobilenums) {
			this.mobilenums = mobilenums;
		}
	}
}
