/*
 * Holds a status, a message and a success flag, plus two nested holders. Prosodyim carries host,
 * domain and port, and XmppUser carries an im username and password. The port is a string, not a
 * number.
 */
package com.jalridor.hmsh.model;

public class UserRegularUpdateResult {

    public String status;
    public String message;
    public Boolean isSuccess;
    public Prosodyim prosodyim;
    public XmppUser user;
    public static class XmppUser{
        public String im_password;
        public String im_username;
    }

    public static class Prosodyim{
        public String host;
        public String domain;
        public String port;
    }
}
