package com.jalridor.hmsh.entity;

import java.util.List;

/**
 * A group chat: its members (list), its creator, its name and its cover picture.
 */
public class MembersFromChatGroupResponse {
	private boolean isSuccess;
	private String message;
	private String error;
	private String createbyuserid;
	private String publishedname;
	private String profilepic;
	private List<GroupUser> list;

	public boolean isSuccess() {
		return isSuccess;
	}
	public String getMessage() {
		return message;
	}
	public String getError() {
		return error;
	}
	public String getCreatebyuserid() {
		return createbyuserid;
	}
	public String getPublishedname() {
		return publishedname;
	}
	public String getProfilepic() {
		return profilepic;
	}
	public List<GroupUser> getList() {
		return list;
	}

	/**
	 * A member. The grid's add and remove tiles are GroupUsers too, whose icon is a drawable id.
	 */
	public static class GroupUser {
		private String id_user;
		private String username;
		private String icon;

		public String getId_user() {
			return id_user;
		}
		public String getUsername() {
			return username;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
