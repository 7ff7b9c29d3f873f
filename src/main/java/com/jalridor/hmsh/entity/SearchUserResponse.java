/*
 * Read-only reply listing the users a search matched, each with an id, a username and a profile
 * picture address.
 */
package com.jalridor.hmsh.entity;

import java.util.List;

/**
 * The users found by a search.
 */
public class SearchUserResponse {
	private List<User> userList;

	public List<User> getUserList() {
		return userList;
	}

	/**
	 * One matched user, whose three fields can only be read.
	 */
	public static class User {
		private String id_user;
		private String username;
		private String profilePic;

		public String getId_user() {
			return id_user;
		}
		public String getUsername() {
			return username;
		}
		public String getProfilePic() {
			return profilePic;
		}
	}
}
