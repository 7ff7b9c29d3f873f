/*
 * Holds a message and a success flag. Other carries an actionToken string and stays null unless
 * assigned.
 */
package com.jalridor.hmsh.model;

public class SaveTaskResult {
    public String message;
    public Boolean isSuccess;
    public Other other;
    public static class Other {
        public String actionToken;
    }
}
