package com.jalridor.hmsh.rest;

/**
 * The reply of getContactList (getUsersChatListV2.php), which nothing calls; User is one contact.
 */
public class ContactListNewResponse {

	public static class User {
	}
}
