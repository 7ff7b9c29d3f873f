/*
 * Page of news feeds: success flag, message, index range, count, loadMore marker, a Feed list and
 * a Next record. Each Feed carries its own text and counters plus nested TheFeed, Store and
 * TheRefUser records. It also holds typed lists of Collection1 entries (which contain Elem
 * entries) and Tag entries, and several untyped map fields. Nested records and most lists start
 * non-null, but feeds, next and the Ref_ maps and lists do not.
 */
package com.jalridor.hmsh.model;

import java.util.ArrayList;
import java.util.HashMap;

public class GetNewsFeedListResult {
    public Boolean isSuccess;
    public String message;
    public String itemIndexMin;
    public String itemIndexMax;
    public String itemCount;
    public String loadMore;
    public ArrayList<Feed> feeds;
    public Next next;

    public static class Feed {
        public String UserVarcharField1;// 是反推荐还是正推荐
        public String UserVarcharField2; // 是反推荐按钮还是不是按钮
        public String UserVarcharField3; // 是否星推荐过
        public String UserIntField4;// 有优惠券
        public String mbextract;// 正文截取
        public String loc_locname;
        public String loc_shopname;
        public String formdocid;
        public String message_body;
        public String last_save_date;
        public String UserIntField5;
        public String formtypeid;
        public String commentCount;
        public String likeCount;

        /**
         * favouriteCheck and isLiked are boxed and unset by default, so unboxing either into a
         * boolean while it is null throws a NullPointerException.
         */
        public Boolean favouriteCheck;
        public Boolean isLiked;// 是否赞过
        public String msubject;
        public String sender_name;
        public String sender_pic;
        public String senderid;
        public String actiontoken;
        public String changedate;
        public String appid;// 显示appid
        /**
         * theFeed, store and theRefUser are created empty, so their fields can be read without a
         * null check on the parent unless it is replaced.
         */
        public TheFeed theFeed = new TheFeed();
        public Store store = new Store();
        public TheRefUser theRefUser = new TheRefUser();
        public Boolean hasRef = false;
        /**
         * collections holds raw maps while feed_collections holds typed Collection1 entries; both
         * start empty.
         */
        public ArrayList<HashMap<String, Object>> collections = new ArrayList<>();
        public ArrayList<Collection1> feed_collections = new ArrayList<>();
        public HashMap<String, Object> Ref_user;
        public HashMap<String, Object> Ref_feed;
        public ArrayList<Tag> tags = new ArrayList<>();
        public ArrayList<HashMap<String, Object>> keywords = new ArrayList<>();// 关键字标签
        /**
         * Ref_collections is a list of lists of maps and Ref_elems is a list of maps. Unlike the
         * lists above, both stay null until assigned.
         */
        public ArrayList<ArrayList<HashMap<String, Object>>> Ref_collections;
        public ArrayList<HashMap<String, Object>> Ref_elems;
    }

    /**
     * Repeats a subset of Feed's fields; nothing here copies values between Feed and theFeed.
     */
    public static class TheFeed {
        public String formdocid;
        public String message_body;
        public String last_save_date;
        public String UserIntField4;
        public String UserIntField5;
        public String formtypeid;
        public String commentCount;
        public String likeCount;

        public Boolean isLiked;// 是否赞过
        public String senderid;
        public String sender_pic;
        public String msubject;
        public String sender_name;

        public String actiontoken;
        public String UserVarcharField1;
        public String changedate;
        public String loc_locname;
        public String loc_shopname;
    }

    public static class Store {
        public String stores_id;
        public String stores_name;
        public String stores_title;
        public String stores_enterdate;
        public String stores_address;
        public String stores_tel;
        public String stores_url;
        public String stores_logo_url;
    }

    public static class TheRefUser {
        public String viewUserName;
        public String profile_pic;
    }


    public static class Next {
        public String id_user;
        public String type;
        public String itemsIndexMin;
        public String itemsLimit;
    }

    /**
     * Starts with an empty firstElem and an empty elems list. Nothing here keeps firstElem in step
     * with elems.
     */
    public static class Collection1 {
        public String col_subject;
        public String col_body;
        public String collect_id;
        public String enterdate;

        public String UserIntField2;
        public String UserIntField3;

        public String wfemltableid;

        public String message_body;
        public String to_ref_url;
        public Elem firstElem = new Elem();
        public ArrayList<Elem> elems = new ArrayList<>();

    }

    public static class Elem {
        public String id;
        public String messagebody;
        public String wfemltableid;
        public String collect_id;
        public String wfsize;
        public String wffilename;
        public String subject;
        public String wfextension;
        public String deleted;
        /**
         * picwidth and picheight are strings and must be parsed before any size arithmetic.
         */
        public String picwidth;
        public String picheight;
        public String sortorder;
        public String creatoruserid;
        public String enterdate;
        public String url;
        public String geoname;
        public String geoloc;

        /**
         * firstIndex is an int defaulting to 0; smallUrl starts null.
         */
        public int firstIndex;
        public String smallUrl;
    }

    public static class Tag {
        public String keywordtagid;
        public String keywordcaption;
    }
}
