package com.jalridor.hmsh.rest;

/**
 * The reply of getChatGroups (getUsersChatListV2.php), which nothing calls.
 */
public class ChatUserGroupResponse {
}
