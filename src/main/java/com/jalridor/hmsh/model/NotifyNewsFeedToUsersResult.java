/*
 * Holds error and message text, a success flag, and a list of notified user ids that starts empty
 * rather than null.
 */
package com.jalridor.hmsh.model;

import java.util.ArrayList;

public class NotifyNewsFeedToUsersResult {
    public String error;
    public Boolean isSuccess;
    public ArrayList<String> notifiedUsers = new ArrayList<>();
    public String message;

}
