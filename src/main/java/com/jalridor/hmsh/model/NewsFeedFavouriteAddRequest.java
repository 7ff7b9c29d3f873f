/*
 * Wraps goods, store and form document ids in a nested Item. The Item is created up front, so its
 * fields can be set without a null check.
 */
package com.jalridor.hmsh.model;

public class NewsFeedFavouriteAddRequest {
    public Item item = new Item();
    public static class Item {
        public String wfformdocid;
        public String stores_id;
        public String goods_itemid;
        public String goods_id;
    }
}
