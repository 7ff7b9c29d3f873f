package com.jalridor.hmsh.entity;

/**
 * Finds users by name or number.
 */
public class SearchUserRequest {
	private String keyword;

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
