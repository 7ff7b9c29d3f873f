/*
 * Holds an account lookup outcome: a success flag, a message, a profile of string fields with a
 * nested latitude and longitude pair, and a picture string. Every field is public, and the class
 * has no behaviour of its own.
 */
package com.jalridor.hmsh.model;

public class GetUserAccountResult {
    /**
     * message : Error:[user not found]
     * isSuccess : false
     */

    public String message;
    public Boolean isSuccess;
    /**
     * Starts as an empty Profile, so a new result can be filled in without a null check.
     */
    public Profile profile = new Profile();
    /**
     * Not linked to profile.profilePicture, so setting one leaves the other unchanged.
     */
    public String profilePicture;

    public static class Profile {
        public String username;
        public String statusmessage;
        public String selfdesc;
        public String dob;
        public String personalemail;
        public String displaylanguage;
        public Location livinglocgeo;
        public String gender;
        public String livinglocname;
        public String publishedname;
        public String geoloc_id;
        public String bkgdwfemltableid;
        public String mobilenum;
        public String geoloc_uuid;
        public String surname;
        public String firstname;
        public String id_user;
        public String profilePicture;
    }

    public static class Location {
        public String latitude;
        public String longitude;
    }
}
