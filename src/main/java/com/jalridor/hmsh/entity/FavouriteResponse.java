package com.jalridor.hmsh.entity;

import java.util.List;

/**
 * The reply of getFavourites: the favourites, in the shape of the history items.
 */
public class FavouriteResponse {
	public Boolean isSuccess;
	public String message;
	public List<HistoryResult.FavouriteItem> items;
}
