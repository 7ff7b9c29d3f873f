package com.jalridor.hmsh.entity;

/**
 * The reply of addMembersToChatGroup, which nothing calls.
 */
public class AddGroupResponse {
}
