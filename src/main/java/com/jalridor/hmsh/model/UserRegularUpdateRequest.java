/*
 * Holds a session_id, a loginname and a password, all strings that start null.
 */
package com.jalridor.hmsh.model;

public class UserRegularUpdateRequest {

    public String session_id;
    public String loginname;
    public String password;
}
