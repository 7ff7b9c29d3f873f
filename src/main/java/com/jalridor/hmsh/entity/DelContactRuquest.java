package com.jalridor.hmsh.entity;

import java.util.List;

/**
 * The users to remove from the friends.
 */
public class DelContactRuquest {
	private List<String> userids;

	public void setUserids(List<String> userids) {
		this.userids = userids;
	}
}
