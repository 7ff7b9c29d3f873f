/*
 * Holds one page of collection elements together with index bounds, an item count, a status, a
 * message, a success flag and a loadMore string. Every class here implements Serializable, so a
 * whole result can be passed as one object graph.
 */
package com.jalridor.hmsh.collect.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectElemsResult implements Serializable {
    public String loadMore;
    public ArrayList<Element> items;
    public int itemIndexMax;
    public int itemIndexMin;
    public String message;
    public int itemCount;
    public int status;
    public Next next;

    public boolean isSuccess;


    /**
     * Next is an inner, non-static class, so code that creates one needs an enclosing
     * CollectElemsResult instance; its fields match CollectElemsRequest's paging fields, but
     * collect_id is an int here.
     */
    public class Next implements Serializable {

        public int collect_id;
        public int itemsIndexMin;
        public int itemsLimit;
    }

    /**
     * This nested Element differs from the top-level Element: geoloc is typed Geoloc instead of
     * Object, and url replaces wfeml_url.
     */
    public static class Element implements Serializable {
        public int id;
        public int collect_id;
        public int sortorder;
        public int creatoruserid;
        public String subject;
        public String messagebody;
        public int wfemltableid;
        public Geoloc geoloc;
        public String geoname;
        public String enterdate;
        public int deleted;
        public String wffilename;
        public String wfextension;
        public int wfsize;
        public String url;
        public int picwidth;
        public int picheight;


        public class Geoloc implements Serializable {
            public double latitude;
            public double longitude;
        }
    }
}
