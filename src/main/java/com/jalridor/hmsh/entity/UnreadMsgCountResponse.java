package com.jalridor.hmsh.entity;

/**
 * The reply of getUnreadMsgCount, which nothing calls.
 */
public class UnreadMsgCountResponse {
}
