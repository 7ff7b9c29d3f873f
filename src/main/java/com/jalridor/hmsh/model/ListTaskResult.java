/*
 * Holds a task listing outcome: flags, a message, a file string, and Entity_msg entries kept both
 * in list and inside Other.
 */
package com.jalridor.hmsh.model;

import java.util.ArrayList;
import java.util.List;

public class ListTaskResult implements Cloneable{

    public String message;
    public Boolean isSuccess;
    public Other other;
    public Boolean isActionRuned;
    public String file;
    /**
     * Starts empty, so iterating a new result needs no null check. Other.list has no initializer
     * and reads null.
     */
    public List<Entity_msg> list = new ArrayList<>();

    public static class Entity_msg {

        public String docToken;
        public String workerid;
        public String senderid;
        public String endDateTime;
        public String icon;
        public String lastChatMessage;
        public String last_save_date;
        public String contentHtml;
        public String userName;
        public String backgroundColor;
        public String appname;
        public String bubbleText;
        public String lastChatTime;
        public String startDateTime;
        public String docId;
        /**
         * A primitive int, so it reads 0 when unset. Every other Entity_msg field is a String and
         * reads null.
         */
        public int submitType;
    }


    public static class Other {
        public List<Entity_msg> list;
    }
}
