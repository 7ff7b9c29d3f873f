package com.jalridor.hmsh.model;

/**
 * Asks for a page of a feed: type "userFeed", "otheruserFeed" (of id_user), "epromoPublic" (of
 * scopeid) or "epromoFeed" (by keyword); later pages copy the reply's next.
 */
public class GetNewsFeedListRequest {
    public String type;
    public String id_user;
    public String itemsIndexMin;
    public String itemsLimit;
    public String keyword;
    public String scopeid;
}
