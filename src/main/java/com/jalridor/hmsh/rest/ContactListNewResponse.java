/*
 * Holds the success flag and the contact list; each User exposes an id, user name, published name
 * and icon through getters only.
 */
package com.jalridor.hmsh.rest;

import java.util.List;

/**
 * The reply of getContactList (getUsersChatListV2.php): the user's contacts, each a User.
 */
public class ContactListNewResponse {
	private boolean isSuccess;
	private List<User> list;

	public boolean isSuccess() {
		return isSuccess;
	}

	public List<User> getList() {
		return list;
	}

	/**
	 * Nothing here sets these fields; they are filled from the reply.
	 */
	public static class User {
		private String id_user;
		private String username;
		private String publishedname;
		private String icon;

		public String getId_user() {
			return id_user;
		}

		public String getUsername() {
			return username;
		}

		public String getPublishedname() {
			return publishedname;
		}

		public String getIcon() {
			return icon;
		}
	}
}
