package com.jalridor.hmsh.entity;

/**
 * The body of addMembersToChatGroup, which nothing calls.
 */
public class AddGroupRequest {
}
