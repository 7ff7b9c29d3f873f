/*
 * Holds a success flag and a message. repostedCount is text, so it must be parsed before use as a
 * number.
 */
package com.jalridor.hmsh.model;

public class NewsFeedSetRepostResult {
    public Boolean isSuccess;
    public String message;
    public String repostedCount;
}
