/*
 * Result of loading a task: success flag, message, a DOC record of task fields, an action token,
 * and a ui map from string keys to lists of UI field descriptors. Each UI entry describes one form
 * field through string attributes, optional member-selector rows, a Blob_data record and combobox
 * rows. Invitation nests a HostUser and a list of option maps.
 */
package com.jalridor.hmsh.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetTaskResult {
    public Boolean isSuccess;
    public String message;
    public DOC doc;
    public String actiontoken;

    public static class DOC {
        public String start_date;
        public String end_date;
        public String senderid;
        public String UserIntField3;
        public String workerid;
        public String message_body;
        public String last_save_date;
        public String percentcomplete;
        public String msubject;
    }

    /**
     * No default, so ui is null until assigned. For a missing key, Map.get returns null rather
     * than an empty list.
     */
    public Map<String, List<UI>> ui;

    /**
     * All UI attributes are strings, including flags such as readonly, visible and required_field
     * and numbers such as field_no, so callers compare or parse them as text.
     */
    public static class UI {
        public String md_shortcutcombowfuiid;
        public String isforumonsubmit;
        public String default_value;
        public String wfstateseq;
        public String required_field;
        public String islookupbtn;
        public String field_name;
        public String field_width_ratio;
        public String field_type;
        public List<Memberselector_data> memberselector_data;
        public String appid;
        public String field_col;
        public String caption;
        public String col_priority;
        public String ftypeid;
        public String md_detailappid;
        public String md_detailformtypeid;
        public Blob_data blob_data;
        public String type_info;
        public String readonly;
        public String field_no;
        public String doc_value;
        /**
         * A list of rows, each row itself a list of strings.
         */
        public List<List<String>> combobox_data;
        public String hinttag;
        public String md_detailfkfieldname;
        public String id;
        public String issrch;
        public String lv_horiorder;
        public String lv_line;
        public String lv_prefix;
        public String lv_suffix;
        public String srchno;
        public String srchoperator;
        public String srchspname;
        public String srchspparam;
        public String textlength;
        public String type_info_readonly;
        public String visible;
    }

    public static class Memberselector_data {
        public String username;
        public String id_user;
    }

    public static class Blob_data {
        public String filename;
        public String formdocid;
        public String wfemltableid;
        public String userid;
        public String enterdate;
        public String fileno;
        public String extreq;
        public String wfstateseq;
    }

    public static class HostUser {
        public String id_user;
        public String username;
    }

    public static class Invitation {
        public String enddate;
        public HostUser hostUser;
        /**
         * One string-to-string map per option; the list is null until assigned.
         */
        public ArrayList<Map<String, String>> optionList;
        public String pollbodytext;
        public String pollname;
        public String startdate;
        public String venue;
        public String venueZoom;
        public String venueloc;
        public String wfpollid;
    }
}
