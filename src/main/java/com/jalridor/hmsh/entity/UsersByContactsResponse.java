package com.jalridor.hmsh.entity;

/**
 * The reply of searchUsersByContacts, which nothing calls.
 */
public class UsersByContactsResponse {
}
