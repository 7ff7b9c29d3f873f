/*
 * Pairs a wfpollid with a guestanswerid, both kept as strings that start null.
 */
package com.jalridor.hmsh.model;

public class SetRSVPGuestjoinRequest {
    public String wfpollid;
    public String guestanswerid;
}
