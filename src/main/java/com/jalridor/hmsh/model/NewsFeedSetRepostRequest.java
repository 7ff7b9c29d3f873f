/*
 * Names a user and a form document. setRepost is a nullable flag that reads null unless assigned.
 */
package com.jalridor.hmsh.model;

public class NewsFeedSetRepostRequest {
    public String userid;
    public Boolean setRepost;
    public String formdocid;

}
