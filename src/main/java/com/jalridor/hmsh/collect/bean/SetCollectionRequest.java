/*
 * Holds a string collect_id and a nested Item that carries subject, body, an int wfemltableid and
 * a geoname, all in private fields behind getters and setters.
 */
package com.jalridor.hmsh.collect.bean;

public class SetCollectionRequest {
    private String collect_id;
    /**
     * item starts as an empty Item, so getItem().setCol_subject(...) works without calling setItem
     * first.
     */
    private Item item = new Item();

    public String getCollect_id() {
        return collect_id;
    }

    public void setCollect_id(String collect_id) {
        this.collect_id = collect_id;
    }

    public Item getItem() {
        return item;
    }

    /**
     * Replaces the held Item outright, null included, after which getItem returns null.
     */
    public void setItem(Item item) {

        this.item = item;
    }

    /**
     * Item is static, so it can be created on its own with new SetCollectionRequest.Item().
     */
    public static class Item {

        private String col_subject;
        private String col_body;
        private int wfemltableid;
        private String geoname;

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

        public int getWfemltableid() {
            return wfemltableid;
        }

        public void setWfemltableid(int wfemltableid) {
            this.wfemltableid = wfemltableid;
        }

        public String getGeoname() {
            return geoname;
        }

        public void setGeoname(String geoname) {
            this.geoname = geoname;
        }

    }
}
