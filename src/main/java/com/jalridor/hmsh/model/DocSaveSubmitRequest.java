/*
 * Request for saving or submitting a document: a docId plus a Data record of many string fields.
 * These cover location, business and home contact details, workflow state, billing and numbered
 * user fields. Everything is public text, so dates, amounts and coordinates are stored exactly as
 * the caller formats them.
 */
package com.jalridor.hmsh.model;

public class DocSaveSubmitRequest {
    public String docId;
    /**
     * Created eagerly so callers can set data fields at once without a null check. A new request
     * always has a Data whose fields are all null.
     */
    public Data data = new Data();
    /**
     * Fields are not grouped by prefix, so search by name before adding one. Each stays null until
     * set, and nothing here marks any field as required.
     */
    public static class Data {
        /**
         * The numbered generic fields are UserVarcharField1-10, UserIntField1-9, UserDtField1-5
         * and UserGeoField1, declared out of numeric order.
         */
        public String UserVarcharField3;
        /**
         * Altitude, accuracy, zoom, latitude and bearing are all strings, so numeric formatting is
         * left to whoever fills them.
         */
        public String loc_altitude;
        public String UserVarcharField2;
        public String b_street;
        public String workerid;
        public String b_phone;
        public String senderid;
        public String wfpollid;
        public String UserDtField5;
        public String wfstateseq;
        public String loc_accuracy;
        public String b_fax;
        public String b_city;
        public String b_email;
        public String due_date;
        public String b_company;
        public String UserVarcharField1;
        public String primary_email;
        public String UserIntField5;
        public String UserIntField4;
        public String exportid;
        public String changedate;
        public String loc_zoom;
        public String UserIntField3;
        public String UserVarcharField6;
        public String last_save_date;
        public String UserVarcharField5;
        public String UserDtField2;
        public String message_body;
        public String UserDtField1;
        public String loc_locname;
        public String UserDtField3;
        public String first_name;
        public String completed;
        public String percentcomplete;
        public String paid_amt;
        public String workergroupid;
        public String view_email;
        public String UserIntField8;
        public String UserIntField6;
        public String UserGeoField1;
        public String loc_latitude;
        public String UserIntField2;
        public String b_web;
        public String h_mobile;
        public String b_zip;
        public String UserVarcharField8;
        public String h_phone;
        public String end_date;
        public String UserIntField9;
        public String h_dob;
        public String start_date;
        public String UserIntField1;
        public String UserVarcharField4;
        public String sur_name;
        public String use_friendly_nm;
        public String eventid;
        public String b_country;
        public String loc_bearing;
        public String UserVarcharField9;
        public String b_state;
        public String UserDtField4;
        public String UserIntField7;
        public String UserVarcharField7;
        public String UserVarcharField10;
        public String b_department;
        public String b_job_title;
        public String b_office;
        public String bill_amt;
        public String bill_info;
        public String date_created;
        public String fullname;
        public String h_city;
        public String h_country;
        public String h_email;
        public String h_fax;
        public String h_identid;
        public String h_marital;
        public String h_sex;
        public String h_spouse1;
        public String h_spouse2;
        public String h_state;
        public String h_street;
        public String h_title;
        public String h_web;
        public String h_zip;
        public String msubject;
        public String other_email;
    }
}
