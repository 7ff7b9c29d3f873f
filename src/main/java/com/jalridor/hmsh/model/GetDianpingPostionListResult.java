/*
 * Result of a merchant search: status, total_count, count and a list of Business records. Each
 * record holds contact, rating, photo, deal, coupon, reservation and score fields plus three UI
 * flags.
 */
package com.jalridor.hmsh.model;

import java.util.ArrayList;

public class GetDianpingPostionListResult {
    public String status;
    /**
     * total_count and count are ints, so when unset they read as 0 rather than null.
     */
    public int total_count;
    public int count;

    public ArrayList<Business> businesses;

    public static class Business {
        public String business_id;
        public String name;

        public String address;
        public String telephone;
        public ArrayList<String> categories;
        public String city;
        public String latitude;
        public String longitude;

        public ArrayList<String> regions;
        public String rating_s_img_url;
        public String rating_img_url;
        public int review_count;
        public String photo_url;
        public String business_url;

        public String avg_price;
        public String s_photo_url;
        public int photo_count;
        public String photo_list_url;
        public String branch_name;
        public int deal_count;
        public String review_list_url;

        /**
         * has_coupon, has_deal and has_online_reservation are ints rather than booleans, so test
         * them as numbers.
         */
        public int has_coupon;
        public int has_deal;
        public ArrayList<Deal> deals;
        public int has_online_reservation;
        public String avg_rating;
        public String distance;
        public String online_reservation_url;
        public String coupon_description;

        public String coupon_id;
        public String coupon_url;
        /**
         * Each grade is an int while its matching score is a String, so grades and scores need
         * different handling.
         */
        public int decoration_grade;
        public String decoration_score;
        public int product_grade;
        public String product_score;
        public int service_grade;
        public String service_score;

        /**
         * select, load and spec start false on every new Business.
         */
        public boolean select = false;
        public boolean load = false; //是否点击了more操作了，appending
        public boolean spec = false;//是否特价和优惠
    }

    /**
     * Deal entries listed in Business.deals, each holding a description, url and id.
     */
    public static class Deal {
        public String description;
        public String url;
        public String id;
    }
}
