/*
 * Holds a search outcome: a message, a success flag and a list of Invite entries, which stays null
 * unless assigned. Each Invite describes one poll, with owner and visible group, venue, start and
 * end times, picture and background references, and a status id and message.
 */
package com.jalridor.hmsh.model;

import java.util.ArrayList;

public class searchAvailableEventResult {
    public String message;
    public ArrayList<Invite> invitelist;
    public Boolean isSuccess;

    public static class Invite {
        public String userName;
        public String privacy;
        public String bkgdwfemltableid;
        public String ownergroupname;
        public String contentHtml;

        public String pollsubject;
        public String visiblegroupid;
        public String venue;
        public String endDateTime;
        public String bkgdUrl;
        public String astatusid;
        public String pollname;
        public String ownergroupid;
        public String picUrl;
        public String wfpollid;
        public String docId;
        public String userid;
        /**
         * Start and end times are strings, so comparing or sorting invites by time needs parsing
         * first.
         */
        public String startDateTime;
        public String picwfemltableid;
        public String astatusMsg;
    }
}
