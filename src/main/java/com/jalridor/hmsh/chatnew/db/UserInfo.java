/*
 * Maps one user entry to an ORMLite table that DataBaseHelper creates and exposes through
 * getStudentDao3. Every instance field is a column, and the accessors copy values without checks.
 */
package com.jalridor.hmsh.chatnew.db;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private static final long serialVersionUID = -568326366991222245L;
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String id_user;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String publishedname;
    @DatabaseField
    private String docId;
    @DatabaseField
    private String lastChatMessage;
    @DatabaseField
    private String icon;
    @DatabaseField
    private String lastChatTime;
    /**
     * A real boolean column, unlike the string flags in ChatNewListInfo. A newly built object
     * reads false until setSeen is called.
     */
    @DatabaseField
    private boolean isSeen;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPublishedname() {
        return publishedname;
    }

    public void setPublishedname(String publishedname) {
        this.publishedname = publishedname;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getLastChatMessage() {
        return lastChatMessage;
    }

    public void setLastChatMessage(String lastChatMessage) {
        this.lastChatMessage = lastChatMessage;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLastChatTime() {
        return lastChatTime;
    }

    public void setLastChatTime(String lastChatTime) {
        this.lastChatTime = lastChatTime;
    }

    /**
     * Named in JavaBean boolean style, with setSeen as the matching setter.
     */
    public boolean isSeen() {
        return isSeen;
    }

    public void setSeen(boolean seen) {
        isSeen = seen;
    }
}
