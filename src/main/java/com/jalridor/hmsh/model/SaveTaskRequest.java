/*
 * Pairs a document id with task data held in a nested Entity_msg, which is created up front. Every
 * Entity_msg value is a string except UserGeoField1, a latitude and longitude pair that starts
 * null.
 */
package com.jalridor.hmsh.model;

public class SaveTaskRequest {
    public String docId;
    public Entity_msg data = new Entity_msg();

    public static class Entity_msg {
        public String actiontoken;
        public String message_body;
        public String senderid;
        /**
         * Shares its name with its type, so inside Entity_msg an expression such as
         * UserGeoField1.latitude refers to this field rather than to the class.
         */
        public UserGeoField1 UserGeoField1;
        public String msubject;
        public String end_date;
        public String loc_locname;
        public String workerid;
        public String UserIntField2;
        public String UserIntField1;
        public String percentcomplete;
        public String UserIntField3;
        public String UserIntField4;
        public String loc_shopname;
        public String UserIntField5;
        public String start_date;
    }

    public static class UserGeoField1 {
        public String latitude;
        public String longitude;
    }
}
