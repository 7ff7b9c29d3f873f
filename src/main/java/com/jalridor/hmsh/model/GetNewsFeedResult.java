/*
 * Result of fetching a single feed: a success flag, an int result, message, status and one Item.
 * Item holds the feed's own strings and counters, nested Store and Geo records, a list of Collect
 * records holding Elem entries, a list of RelateItem goods, and untyped map fields. None of the
 * nested objects or lists is created here, so each can be null when absent.
 */
package com.jalridor.hmsh.model;

import java.util.ArrayList;
import java.util.HashMap;

public class GetNewsFeedResult {
    public Boolean isSuccess;//是否成功
    /**
     * result is an int defaulting to 0, while isSuccess is a boxed Boolean that stays null if
     * unset.
     */
    public int result;
    public String message;//返回信息
    public String status;

    public Item item;

    public static class Item {
        public String formdocid;
        public String formtypeid;
        public String loc_locname;
        public String loc_shopname;
        public String UserIntField4;// 优惠券的个数
        public String sender_pic;
        public String commentCount;

        public String appid;
        public String sender_name;
        public String senderid;
        public String UserVarcharField2;// 分享的内容，跳转到另一个网页
        public String UserVarcharField3;// 说明1——text,2—video,3—pre
        public String UserGeoField1;
        public String UserVarcharField1;// 你发帖子是推荐还是反推荐了 1,-1,-2
        public String msubject;
        public String message_body;
        public String changedate;
        public String last_save_date;
        public String geoloc_uuid;
        /**
         * Boxed, so unboxing isLiked while it is null throws a NullPointerException.
         */
        public Boolean isLiked;// 自己有没有再点赞
        public String UserIntField5;// 点赞的人数
        public String geoloc_id;// 999/商家/888/用户
        public String likeCount;
        public String repostedCount;
        public Store store;
        public Geo geo;
        /**
         * The two Ref maps and last_wfforumnote are untyped, so callers must cast values and
         * handle missing keys.
         */
        public HashMap<String, Object> Ref_user;// 被@人的的id，或者被转发的id等
        public HashMap<String, Object> Ref_feed;// 找到@人的id，被转发的人的id等相应信息
        public ArrayList<Collect> collections;// 上传的内容列表如：video、img的内容和说明等
        public ArrayList<RelateItem> relates;
        public HashMap<String, Object> last_wfforumnote;// 帖子自定义的字段，id为2903的，是评论的信息
        public String firstImage;

        /**
         * A separate class from GetNewsFeedListResult.Store. It has more fields, including a boxed
         * favouriteCheck that may be null.
         */
        public static class Store {
            public String stores_logo_id;
            public String stores_background_url;
            public String stores_enterdate;
            public String stores_engname;
            public String stores_address;
            public String stores_title;
            public String stores_mark;
            public String stores_name;
            public String stores_background_id;
            public String worktime;
            public String stores_logo_url;

            public String stores_id;// 店铺id
            public String stores_tel;
            public String stores_url;

            public Boolean favouriteCheck;// 是否关注过
        }

        /**
         * Keeps two coordinate pairs in separate nested classes, each with string latitude and
         * longitude, plus a name; either pair may be null.
         */
        public static class Geo {
            public GeoGoogle locgeo_google;
            public GeoBaidu locgeo_baidu;
            public String geoloc_name;

            public static class GeoGoogle {
                public String latitude;
                public String longitude;
            }

            public static class GeoBaidu {
                public String latitude;
                public String longitude;
            }
        }

        /**
         * Collect.Elem has the same seventeen string fields as GetNewsFeedListResult.Elem but no
         * firstIndex or smallUrl. The two types are distinct, so moving data between them needs a
         * field-by-field copy.
         */
        public static class Collect {
            public String to_ref_url;
            public String col_subject;
            public String col_body;
            public String enterdate;
            public String wfemltableid;
            public String creatoruserid;
            public ArrayList<Elem> elems;
            public String collect_id;

            public static class Elem {
                public String messagebody;
                public String wfemltableid;
                public String collect_id;
                public String wfsize;
                public String wffilename;
                public String subject;
                public String wfextension;
                public String deleted;
                public String id;
                public String url;
                public String picwidth;
                public String enterdate;
                public String picheight;
                public String sortorder;
                public String creatoruserid;
                public String geoname;
                public String geoloc;
            }
        }

        /**
         * Prices and counts such as shop_price and goods_number are strings and need parsing
         * before arithmetic.
         */
        public static class RelateItem {
            public String goods_logo_url;
            public String stores_id;
            public String goods_brief;
            public String shop_price;
            public String goods_gallery_id;
            public String goods_url;
            public String goods_number;
            public String goods_name;
            public String add_time;
            public String goods_id;
        }
    }
}
