package com.jalridor.hmsh.entity;

/**
 * The body of delFavouriteById: the id of the favourite to remove.
 */
public class FavouriteDelRequest {
	public String id;
}
