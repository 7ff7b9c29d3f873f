package com.jalridor.hmsh.entity;

/**
 * The reply of delFavouriteById.
 */
public class FavouriteDelResponse {
	public Boolean isSuccess;
	public String message;
}
