package com.jalridor.hmsh.rest;

/**
 * The reply of getChatUsers (getUsersChatList.php), which nothing calls.
 */
public class ChatUserResponse {
}
