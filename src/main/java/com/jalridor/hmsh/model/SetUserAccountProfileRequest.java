/*
 * Carries the same eighteen field names as GetUserAccountResult.Profile, all strings except
 * livinglocgeo. Its Location is a separate type from GetUserAccountResult.Location, so a fetched
 * location must be copied field by field rather than assigned.
 */
package com.jalridor.hmsh.model;

public class SetUserAccountProfileRequest {

    public String statusmessage;
    public String personalemail;
    public String livinglocname;
    public String surname;
    public String displaylanguage;
    public String geoloc_id;
    public String mobilenum;
    public String firstname;
    public String id_user;
    public String selfdesc;
    public String publishedname;
    public String dob;
    public String profilePicture;
    public String bkgdwfemltableid;
    public String gender;
    public String geoloc_uuid;
    public String username;
    public Location livinglocgeo;

    public static class Location {
        public String latitude;
        public String longitude;
    }
}
