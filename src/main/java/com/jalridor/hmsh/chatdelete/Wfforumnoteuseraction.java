/*
 * ORMLite entity for one user-action row, with every field mapped to a column of the same name and
 * reached through plain getters and setters. useractionid is a generated id that ORMLite fills in
 * on insert. Dates are kept as plain strings, so the columns hold whatever text the caller sets.
 * The class is Serializable, so it can be passed whole between components.
 */
package com.jalridor.hmsh.chatdelete;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Wfforumnoteuseraction implements Serializable {
	/**
	 * A fixed serialVersionUID keeps already serialized instances readable; changing it breaks
	 * their deserialization.
	 */
	private static final long serialVersionUID = -56832636699132220L;
	
	/*
	 * useractionid ：动作唯一ID
	 * forumnoteid  :论坛表ID	 
	 * userid	：用户ID
	 * enterdate：进入时间
	 * actiontype：动作
	 * sentdate	：上传时间
	 */	   
    @DatabaseField(generatedId = true)
	private int useractionid;
    
    /**
     * Not covered by the field notes above; stored as free text with no format check.
     */
    @DatabaseField
	private String wfforumdocid;
    
    @DatabaseField
	private String forumnoteid;    
    
	@DatabaseField
	private String wfcollectid;    
	
	@DatabaseField
	private String userid;
	
	/**
	 * Stored as text, so ordering by this column sorts by characters, not by time.
	 */
	@DatabaseField
	private String enterdate;
	
    @DatabaseField
	private String actiontype;
	
	@DatabaseField
	private String sentdate;

	public int getUseractionid() {
		return useractionid;
	}

	public void setUseractionid(int useractionid) {
		this.useractionid = useractionid;
	}

	public String getWfforumdocid() {
		return wfforumdocid;
	}

	public void setWfforumdocid(String wfforumdocid) {
		this.wfforumdocid = wfforumdocid;
	}

	public String getForumnoteid() {
		return forumnoteid;
	}

	public void setForumnoteid(String forumnoteid) {
		this.forumnoteid = forumnoteid;
	}

	public String getWfcollectid() {
		return wfcollectid;
	}

	public void setWfcollectid(String wfcollectid) {
		this.wfcollectid = wfcollectid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getEnterdate() {
		return enterdate;
	}

	public void setEnterdate(String enterdate) {
		this.enterdate = enterdate;
	}

	public String getActiontype() {
		return actiontype;
	}

	public void setActiontype(String actiontype) {
		this.actiontype = actiontype;
	}

	public String getSentdate() {
		return sentdate;
	}

	public void setSentdate(String sentdate) {
		this.sentdate = sentdate;
	}
}
