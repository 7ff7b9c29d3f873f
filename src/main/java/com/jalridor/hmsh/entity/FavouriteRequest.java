package com.jalridor.hmsh.entity;

/**
 * The body of getFavourites, which nothing calls.
 */
public class FavouriteRequest {
}
