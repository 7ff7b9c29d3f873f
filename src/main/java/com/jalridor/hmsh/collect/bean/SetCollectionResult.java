/*
 * Holds a status, a success flag, a message and one Item that describes a collection and its list
 * of elements, all in private fields behind getters and setters. Unlike CollectResult, no class
 * here implements Serializable, and the element list is named wfcollectelems. toString nests
 * Item.toString, which prints the list through ArrayList's own toString and therefore through each
 * Element's toString.
 */
package com.jalridor.hmsh.collect.bean;

import java.util.ArrayList;

public class SetCollectionResult {
    private int status;
    /**
     * item starts as a fresh inner Item bound to this result, so getItem() is non-null until
     * setItem(null) is called.
     */
    private Item item = new Item();
    /**
     * With the accessor pair isSuccess/setSuccess, the JavaBeans property name is success, not
     * isSuccess.
     */
    private boolean isSuccess;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Item is an inner, non-static class: code outside this result must create one as result.new
     * Item(), which ties it to that enclosing instance.
     */
    public class Item {
        private int collect_id;
        private String col_subject;
        private String col_body;
        /**
         * to_ref_url is a String here, while CollectResult.Item types it as Object.
         */
        private String to_ref_url;
        private int creatoruserid;
        private String enterdate;
        private int wfemltableid;
        /**
         * Stays null until setWfcollectelems is called; the getter returns the held list itself,
         * so changes made through it show up in this Item.
         */
        private ArrayList<Element> wfcollectelems;

        public int getCollect_id() {
            return collect_id;
        }

        public void setCollect_id(int collect_id) {
            this.collect_id = collect_id;
        }

        public String getCol_subject() {
            return col_subject;
        }

        public void setCol_subject(String col_subject) {
            this.col_subject = col_subject;
        }

        public String getCol_body() {
            return col_body;
        }

        public void setCol_body(String col_body) {
            this.col_body = col_body;
        }

        public String getTo_ref_url() {
            return to_ref_url;
        }

        public void setTo_ref_url(String to_ref_url) {
            this.to_ref_url = to_ref_url;
        }

        public int getCreatoruserid() {
            return creatoruserid;
        }

        public void setCreatoruserid(int creatoruserid) {
            this.creatoruserid = creatoruserid;
        }

        public String getEnterdate() {
            return enterdate;
        }

        public void setEnterdate(String enterdate) {
            this.enterdate = enterdate;
        }

        public int getWfemltableid() {
            return wfemltableid;
        }

        public void setWfemltableid(int wfemltableid) {
            this.wfemltableid = wfemltableid;
        }

        public ArrayList<Element> getWfcollectelems() {
            return wfcollectelems;
        }

        public void setWfcollectelems(ArrayList<Element> wfcollectelems) {
            this.wfcollectelems = wfcollectelems;
        }

        @Override
        public String toString() {
            return "Item [collect_id=" + collect_id + ", col_subject=" + col_subject + ", col_body=" + col_body
                    + ", to_ref_url=" + to_ref_url + ", creatoruserid=" + creatoruserid + ", enterdate=" + enterdate
                    + ", wfemltableid=" + wfemltableid + ", wfcollectelems=" + wfcollectelems + "]";
        }
    }

    /**
     * A null item prints as "null" through string concatenation, so this never fails on an unset
     * item.
     */
    @Override
    public String toString() {
        return "SetCollectionResult [status=" + status + ", item=" + item + ", isSuccess=" + isSuccess
                + ", message=" + message + "]";
    }
}
