/*
 * Holds a status, a success flag, a message and one collection Item whose elems list uses the
 * top-level Element class. toString nests Item.toString, which prints the list through ArrayList's
 * own toString and so through each Element's toString.
 */
package com.jalridor.hmsh.collect.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectResult implements Serializable {

    public int status;
    /**
     * item starts as an empty Item, so it is non-null until a caller assigns null.
     */
    public Item item = new Item();

    public boolean isSuccess;
    public String message;


    public static class Item implements Serializable {
        public int collect_id;
        public String col_subject;
        public String col_body;
        /**
         * to_ref_url is typed Object, so it accepts any value type; SetCollectionResult types the
         * same field as String.
         */
        public Object to_ref_url;
        public int creatoruserid;
        public String enterdate;
        public int wfemltableid;
        public String url;
        public String wfeml_url;
        public ArrayList<Element> elems;

        @Override
        public String toString() {
            return "Item [collect_id=" + collect_id + ", col_subject=" + col_subject + ", col_body=" + col_body
                    + ", to_ref_url=" + to_ref_url + ", creatoruserid=" + creatoruserid + ", enterdate=" + enterdate
                    + ", wfemltableid=" + wfemltableid + ", url=" + url + ", wfeml_url=" + wfeml_url + ", elems="
                    + elems + "]";
        }
    }

    @Override
    public String toString() {
        return "CollectResult [status=" + status + ", isSuccess=" + isSuccess + ", message=" + message
                + ", item=" + item + "]";
    }
}
