/*
 * Holds counts and index bounds as strings, a numeric result that reads 0 when unset, and a list
 * of Tag entries that stays null unless assigned.
 */
package com.jalridor.hmsh.model;

import java.util.ArrayList;

public class TagsGetResult {
    public String status;
    public String itemCount;
    public String itemIndexMin;
    public String itemIndexMax;
    public Boolean isSuccess;
    public int result;
    public String message;
    public ArrayList<Tag> items;

    public static class Tag {
        public String keywordcaption;
        public String keywordtagid;
        public String authoruserid;
        /**
         * isSel and isSpec start false rather than null, so unboxing them on a new Tag never
         * throws.
         */
        public Boolean isSel = false;
        public Boolean isSpec = false;
    }
}
