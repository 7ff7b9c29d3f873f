/*
 * Reply to a paged message query: status, item count, index range, the items themselves and a Next
 * block with paging values. Each item carries sender and receiver ids, a text, an entry date and a
 * nested payload. Public fields are filled by key from the response, so snake_case names such as
 * sender_id_user must keep their exact spelling.
 */
package com.jalridor.hmsh.systemnews.bean;

import java.util.List;

public class SystemResponse {
    public int status;
    public int itemCount;
    public int itemIndexMin;
    public int itemIndexMax;
    /**
     * Null unless the reply contains an items list.
     */
    public List<Item> items;
    public String loadMore;
    public Next next;
    public String message;

    @Override
    public String toString() {
        return "SystemResponse [status=" + status + ", itemCount=" + itemCount + ", itemIndexMin=" + itemIndexMin + ", itemIndexMax=" + itemIndexMax
                + ", items=" + items + ", loadMore=" + loadMore + ", next="
                + next + ", message=" + message + "]";
    }

    public static class Item {
        public int id;
        public boolean isread;
        public int  sender_id_user;
        public int  receiver_id_user;
        public String xmpp_msg;
        public Xmpp_payload xmpp_payload;
        public String enterdate;

        @Override
        public String toString() {
            return "Item [id=" + id + ", isread=" + isread + ", sender_id_user=" + sender_id_user + ", receiver_id_user=" + receiver_id_user
                    + ", xmpp_msg=" + xmpp_msg + ", xmpp_payload=" + xmpp_payload + ", enterdate=" + enterdate + "]";
        }
        public static class Xmpp_payload {
            public String token;
            public String appid;
            /**
             * Typed as Object, so the id is kept in whatever value type the reply gives it.
             */
            public Object docId;

            public int  userid;
            public int  sender_userid;
            public int  good_id;
            public String url;
            public String store_msg;

            @Override
            public String toString() {
                return "Xmpp_payload [token=" + token + ", appid=" + appid + ", docId=" + docId + ", userid=" + userid + ", sender_userid=" + sender_userid
                        + ", good_id=" + good_id + ", url=" + url + ", store_msg=" + store_msg + "]";
            }
        }
    }

    /**
     * Paging values that come back with the reply; itemsLimit and itemsIndexMin carry the same
     * names as the fields of SystemRequest.
     */
    public static class Next {
        public int itemsLimit;
        // Field name matches the JSON key of the response
        public String a;
        public boolean isGetItems ;
        public int itemsIndexMin;
        public String search_type;

        @Override
        public String toString() {
            // search_type is not part of this string.
            return "Next [itemsLimit=" + itemsLimit + ", a=" + a + ", isGetItems=" + isGetItems + ", itemsIndexMin=" + itemsIndexMin + "]";
        }
    }
}
