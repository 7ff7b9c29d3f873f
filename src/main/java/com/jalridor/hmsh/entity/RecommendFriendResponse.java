package com.jalridor.hmsh.entity;

/**
 * The reply of getRecommendFriend, which nothing calls.
 */
public class RecommendFriendResponse {
}
