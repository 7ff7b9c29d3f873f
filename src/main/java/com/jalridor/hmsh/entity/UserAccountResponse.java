/*
 * Read-only reply to a profile lookup, made of a success flag, one Profile and a list of picture
 * addresses. Every field is filled from the server's reply and is offered only through getters.
 * Profile keeps the user's id, names, picture, gender, self description, status message, living
 * place, the chat docId and the friend flag.
 */
package com.jalridor.hmsh.entity;

import java.util.List;

/**
 * Another user's public profile, and the addresses of that user's pictures.
 */
public class UserAccountResponse {
	private boolean isSuccess;
	private Profile profile;
	private List<String> images;

	public boolean isSuccess() {
		return isSuccess;
	}
	public Profile getProfile() {
		return profile;
	}
	public List<String> getImages() {
		return images;
	}

	/**
	 * docId is the chat with that user; isfriend says whether the two are friends.
	 */
	public static class Profile {
		private String id_user;
		private String username;
		private String publishedname;
		private String profilePicture;
		private String gender;
		private String selfdesc;
		private String statusmessage;
		private String livinglocname;
		private String docId;
		private boolean isfriend;

		public String getId_user() {
			return id_user;
		}
		public String getUsername() {
			return username;
		}
		public String getPublishedname() {
			return publishedname;
		}
		public String getProfilePicture() {
			return profilePicture;
		}
		public String getGender() {
			return gender;
		}
		public String getSelfdesc() {
			return selfdesc;
		}
		public String getStatusmessage() {
			return statusmessage;
		}
		public String getLivinglocname() {
			return livinglocname;
		}
		public String getDocId() {
			return docId;
		}
		/**
		 * The boolean getter takes the name isIsfriend from the field isfriend.
		 */
		public boolean isIsfriend() {
			return isfriend;
		}
	}
}
