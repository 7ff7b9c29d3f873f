/*
 * Identifies a user, goods, store and form document. itemsLimit is a string, not a number.
 */
package com.jalridor.hmsh.model;

public class TagsGetRequest {
    public String userid;
    public String goods_id;
    public String stores_id;
    public String wfformdocid;
    public String itemsLimit;
}
