package com.jalridor.hmsh.entity;

/**
 * The body of getFavourites: whose favourites.
 */
public class FavouriteRequest {
	public String id_user;
}
