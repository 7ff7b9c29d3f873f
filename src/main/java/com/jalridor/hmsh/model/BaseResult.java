/*
 * Common result fields, extended by FriendRequestListResult and GetNewVersionResult.
 */
package com.jalridor.hmsh.model;

public class BaseResult {
    public Boolean isSuccess;
    public String message;

    public String status;
    public String error;
}
