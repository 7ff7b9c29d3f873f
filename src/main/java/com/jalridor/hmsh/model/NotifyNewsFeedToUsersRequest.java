/*
 * Pairs one document id with an array of target user ids, and that array starts null rather than
 * empty.
 */
package com.jalridor.hmsh.model;

public class NotifyNewsFeedToUsersRequest {

    public String docId;
    public String[] targetuserids;
}
