/*
 * Holds the outcome of adding a favourite: a status, a success flag, a message and the resulting
 * Item.
 */
package com.jalridor.hmsh.model;

public class NewsFeedFavouriteAddResult {
    public String status;
    public Boolean isSuccess;
    public Item item;
    public String message;
    /**
     * Package-private, so code outside com.jalridor.hmsh.model cannot name Item or read its
     * fields, although the item field itself is public.
     */
    static class Item{
        public String reader_userid;
        public String wfformdocid;
        public String newsfeedtype;
        public String stores_id;
        public String sender_userid;
        public String id;
        public String goods_itemid;
        public String isread;
        public String enterdate;
        public String goods_id;
        public String readdate;
    }
}
