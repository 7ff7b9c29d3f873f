/*
 * Names a user and a form document. setLike is a nullable flag that reads null unless assigned.
 */
package com.jalridor.hmsh.model;

public class NewsFeedSetLikeRequest {
    public String userid;
    public Boolean setLike;
    public String formdocid;

}
