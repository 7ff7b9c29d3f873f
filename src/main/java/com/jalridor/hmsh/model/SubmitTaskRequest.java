/*
 * Holds ids for a form document, its sender, app, form type and action, the next state, worker,
 * group and action name, plus a due date and a remark. All of them are strings that start null.
 */
package com.jalridor.hmsh.model;

public class SubmitTaskRequest {
    public String wfstateseq;
    public String actiontoken;
    public String formtypeid;
    public String nextgroupid;
    public String appid;
    public String due_date;
    public String nextstateseq;
    public String name;
    public String nextworkerid;
    public String actionid;
    public String senderid;
    public String formdocid;
    public String submitrmk;
    public String nextactionname;
}
