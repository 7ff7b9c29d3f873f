/*
 * Result of a place search: status, message, total and a list of Businesse entries. Each entry
 * holds name, address, ids, a location, a detail record and three UI flags that start false.
 */
package com.jalridor.hmsh.model;

import java.util.ArrayList;

public class GetBaiduPositionListResult {
    public String status;
    public String message;
    public String total;
    /**
     * Not initialized, so results is null until assigned.
     */
    public ArrayList<Businesse> results;
    public static class Businesse {
        public String name;
        public String address;
        public String street_id;
        public String uid;
        /**
         * location and detail_info start as empty objects, so their fields can be read without a
         * null parent unless they are reassigned.
         */
        public Location location = new Location();

        public static class Location{
            public String lat;
            public String lng;
        }
        public Detail detail_info = new Detail();
        /**
         * Detail is package-private, so code outside com.jalridor.hmsh.model cannot name this type
         * even though detail_info is public.
         */
        static class Detail {
            public String tag;
            public String type;
            public String detail_url;//link[0] 百度地图URL
            public String environment_rating;// environment_rating	环境评分
            public String overall_rating;//overall_rating	评分
            public String service_rating;//service_rating	服务评分
            public String image_num;// image_num	相册数量
            public String comment_num;// comment_num	评论数
            public String distance;// distance	距离当前位置的距离，仅在周边检索的时候返回
        }

        public boolean select = false;
        public boolean load = false;
        public boolean spec = false;
    }
}
