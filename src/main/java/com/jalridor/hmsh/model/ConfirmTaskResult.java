/*
 * Result of a task confirmation: button texts and icons, a description, the next user's name and a
 * nested submitData record.
 */
package com.jalridor.hmsh.model;

public class ConfirmTaskResult {
    public Boolean isSuccess;
    public String message;
    public String submitBtnText;
    public String submitBtnIcon;
    public String cancelBtnText;
    public String cancelBtnIcon;
    public String description;
    public String nextUserName;
    public Entity_msg submitData;
    /**
     * Workflow values for the submission, including ids, state sequence numbers, due date and
     * action token, all kept as strings. Nothing here converts them to numbers or dates.
     */
    public static class Entity_msg {
        public String appid;
        public String formtypeid;
        public String formdocid;
        public String wfstateseq;
        public String actionid;
        public String senderid;
        public String name;
        public String submitrmk;
        public String nextworkerid;
        public String nextstateseq;
        public String due_date;
        public String nextactionname;
        public String nextgroupid;
        public String actiontoken;
    }
}
