/*
 * Stores one friend or chat-request entry as an ORMLite row. DataBaseHelper creates its table and
 * exposes it through getStudentDao2. Every instance field is a column, and the accessors pass
 * values through unchanged with no validation.
 */
package com.jalridor.hmsh.chatnew.db;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class FriendsListInfo implements Serializable {
    private static final long serialVersionUID = -568326366991222256L;
    /**
     * Generated by the database when the object is created through the DAO. Until then it reads 0,
     * which ORMLite treats as not yet assigned.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Stored as free text, and nothing in this class limits which values are accepted.
     */
    @DatabaseField
    private String type;
    @DatabaseField
    private String appname;
    @DatabaseField
    private String bubbleText;
    @DatabaseField
    private String contentHtml;
    @DatabaseField
    private String docId;
    @DatabaseField
    private String icon;
    @DatabaseField
    private String docToken;
    @DatabaseField
    private String senderid;
    @DatabaseField
    private String workerid;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String lastChatTime;
    @DatabaseField
    private String lastChatMessage;
    /**
     * This field and chatId are public as well as having accessors. Code may set them directly,
     * and both routes write the same column when the object is saved.
     */
    @DatabaseField
    public String requsetStatus;
    @DatabaseField
    public String chatId;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getRequsetStatus() {
        return requsetStatus;
    }

    public void setRequsetStatus(String requsetStatus) {
        this.requsetStatus = requsetStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getBubbleText() {
        return bubbleText;
    }

    public void setBubbleText(String bubbleText) {
        this.bubbleText = bubbleText;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDocToken() {
        return docToken;
    }

    public void setDocToken(String docToken) {
        this.docToken = docToken;
    }

    public String getLastChatMessage() {
        return lastChatMessage;
    }

    public void setLastChatMessage(String lastChatMessage) {
        this.lastChatMessage = lastChatMessage;
    }

    public String getLastChatTime() {
        return lastChatTime;
    }

    public void setLastChatTime(String lastChatTime) {
        this.lastChatTime = lastChatTime;
    }

    public String getSenderid() {
        return senderid;
    }

    public void setSenderid(String senderid) {
        this.senderid = senderid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getWorkerid() {
        return workerid;
    }

    public void setWorkerid(String workerid) {
        this.workerid = workerid;
    }
}
