/*
 * Row type for the IssueInfo table. ORMLite maps each @DatabaseField member to a column named
 * after the field, and the class is Serializable so a whole object can be passed on as one value.
 * Every stored value other than the key is a String, dateTime included, so any formatting or
 * parsing happens in the code that fills these fields.
 */
package com.jalridor.hmsh.ormlite.news;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class IssueInfo implements Serializable{
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
	private String enterText;
    @DatabaseField
	private String picsPath;
    @DatabaseField
	private String whoLookValue;
    @DatabaseField
	private String remindBodysValue;
    @DatabaseField
	private String postionText;
    @DatabaseField
	private String idUser;
    @DatabaseField
    private String dateTime;
	/**
	 * This field is public and has no annotation, so ORMLite neither stores it nor loads it back.
	 * It only exists on the object in memory.
	 */
	public String firstPic;

	/**
	 * @return id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id要设置的 id
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return enterText
	 */
	public String getEnterText() {
		return enterText;
	}
	/**
	 * @param enterText要设置的 enterText
	 */
	public void setEnterText(String enterText) {
		this.enterText = enterText;
	}
	/**
	 * @return picsPath
	 */
	public String getPicsPath() {
		return picsPath;
	}
	/**
	 * @param picsPath要设置的 picsPath
	 */
	public void setPicsPath(String picsPath) {
		this.picsPath = picsPath;
	}
	/**
	 * @return whoLookValue
	 */
	public String getWhoLookValue() {
		return whoLookValue;
	}
	/**
	 * @param whoLookValue要设置的 whoLookValue
	 */
	public void setWhoLookValue(String whoLookValue) {
		this.whoLookValue = whoLookValue;
	}
	/**
	 * @return remindBodysValue
	 */
	public String getRemindBodysValue() {
		return remindBodysValue;
	}
	/**
	 * @param remindBodysValue要设置的 remindBodysValue
	 */
	public void setRemindBodysValue(String remindBodysValue) {
		this.remindBodysValue = remindBodysValue;
	}
	/**
	 * @return postionText
	 */
	public String getPostionText() {
		return postionText;
	}
	/**
	 * @param postionText要设置的 postionText
	 */
	public void setPostionText(String postionText) {
		this.postionText = postionText;
	}
	/**
	 * @return idUser
	 */
	public String getIdUser() {
		return idUser;
	}
	/**
	 * @param idUser要设置的 idUser
	 */
	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}
	/**
	 * @return dateTime
	 */
	public String getDateTime() {
		return dateTime;
	}
	/**
	 * @param dateTime要设置的 dateTime
	 */
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	/**
	 * @return serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * A fixed serialization id. Keep it unchanged as long as serialized IssueInfo objects must
	 * stay readable.
	 */
	private static final long serialVersionUID = -5683263669918555556L;

}
