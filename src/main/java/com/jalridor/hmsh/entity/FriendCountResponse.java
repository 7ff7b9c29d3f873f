package com.jalridor.hmsh.entity;

/**
 * The reply of getFriendRequestsGetCount, which nothing calls.
 */
public class FriendCountResponse {
}
