/*
 * Holds a profile query outcome: a success flag, a message and a list of loosely typed records.
 * Unit is a separate holder of string fields.
 */
package com.jalridor.hmsh.model;

import java.util.ArrayList;
import java.util.HashMap;

public class GetUserProfileResult {
    public Boolean isSuccess;
    public String message;
    /**
     * The records nest three levels deep, so a value is read as
     * profile.get(i).get(key).get(j).get(field). The outer list starts empty, not null.
     */
    public ArrayList<HashMap<String,ArrayList<HashMap<String,String>>>> profile = new ArrayList<>();
    public static class Unit{
        public String userid;
        public String phonenum;
        public String startdate;
        public String email;
        public String wfformdocid;
        public String dname;
        public String uprofileid;
        public String geoloc;
        public String lookupcaption;
        public String enddate;
        public String psectionid;
        public String deleted;
        public String slevel;
        public String dspec;
        public String ptemplateid;
        public String enterdate;
        public String ptemplatename;
        public String pname;
        public String btnname;
        public String deletedate;
        public String urlwebsite;
    }

}
