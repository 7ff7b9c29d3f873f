package com.jalridor.hmsh.entity;

/**
 * The body of delFavouriteById, which nothing calls.
 */
public class FavouriteDelRequest {
}
