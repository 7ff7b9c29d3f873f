/*
 * Request holding a type and an itemsLimit, both kept as strings.
 */
package com.jalridor.hmsh.model;

public class FriendRequestListRequest {
	public String type;
	public String itemsLimit;// 每次最多取多少条。
}
