package com.jalridor.hmsh.entity;

/**
 * The reply of delFavouriteById, which nothing calls.
 */
public class FavouriteDelResponse {
}
