/*
 * Holds a success flag and a message, plus an astatusid string.
 */
package com.jalridor.hmsh.model;

public class SetRSVPGuestjoinResult{
    public Boolean isSuccess;
    public String message;
    public String astatusid;
}
