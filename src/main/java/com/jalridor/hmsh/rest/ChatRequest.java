package com.jalridor.hmsh.rest;

/**
 * The body of getChats (getDocsChatList.php), which nothing calls.
 */
public class ChatRequest {
}
