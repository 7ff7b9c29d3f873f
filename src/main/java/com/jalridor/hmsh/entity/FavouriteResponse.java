package com.jalridor.hmsh.entity;

/**
 * The reply of getFavourites, which nothing calls.
 */
public class FavouriteResponse {
}
