/*
 * Describes one chat message as a plain serializable bean that ORMLite maps to a table. Each
 * annotated field becomes a column, while the geo map is carried only in memory. DataBaseHelper
 * builds the table from this class and hands out a Dao keyed by the generated localid. All values
 * apart from localid are held as text, and the getters and setters only read and write the fields,
 * with no checks or conversion.
 */
package com.jalridor.hmsh.chatforum.db;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One chat message, as the chat scripts send it and as the local chat table keeps it. id is the
 * server's message id (null for a message saved before the server took it); localid is the table
 * key. flag: 1 text, 2 image, 3 voice, 4 map.
 */
public class ChatForumInfo implements Serializable {
	/**
	 * Pins the serialized form, so an object written earlier still reads back after fields are
	 * added.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Key of the local table, generated on insert and matching the Integer key of DataBaseHelper's
	 * Dao; it is 0 on a new object until the object is created in the table.
	 */
	@DatabaseField(generatedId = true)
	private int localid;
	/**
	 * Stored as an INTEGER column, so that ordering by id is numeric.
	 */
	@DatabaseField(columnDefinition = "INTEGER")
	private String id;
	@DatabaseField
	private String docId;
	@DatabaseField
	private String userid;
	@DatabaseField
	private String username;
	@DatabaseField
	private String viewUserName;
	@DatabaseField
	private String userIcon;
	@DatabaseField
	private String dateTime;
	@DatabaseField
	private String timeInstance;
	@DatabaseField
	private String mime;
	@DatabaseField
	private String flag;
	@DatabaseField
	private String message;
	@DatabaseField
	private String file;
	@DatabaseField
	private String img;
	@DatabaseField
	private String fileName;
	@DatabaseField
	private String filesize;
	@DatabaseField
	private String duration;
	@DatabaseField
	private String imageW;
	@DatabaseField
	private String imageH;
	@DatabaseField
	private String longitude;
	@DatabaseField
	private String latitude;
	@DatabaseField
	private String intzoom;
	@DatabaseField
	private String uuid;
	@DatabaseField
	private String geoloc_id;
	@DatabaseField
	private String progress_type;
	@DatabaseField
	private String isSended;
	/**
	 * A map message's place as the server sends it: intzoom and locgeo_google{longitude, latitude}.
	 * It is not stored; its values are copied into intzoom, longitude and latitude.
	 */
	private HashMap<String, Object> geo;

	public String getId() {
		return id;
	}
	/**
	 * The text is stored in an INTEGER column, where SQLite's integer affinity turns numeric text
	 * such as "105" into the number 105, while null stays null.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getViewUserName() {
		return viewUserName;
	}
	public void setViewUserName(String viewUserName) {
		this.viewUserName = viewUserName;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public String getTimeInstance() {
		return timeInstance;
	}
	public void setTimeInstance(String timeInstance) {
		this.timeInstance = timeInstance;
	}
	public String getMime() {
		return mime;
	}
	public void setMime(String mime) {
		this.mime = mime;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilesize() {
		return filesize;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getImageW() {
		return imageW;
	}
	public void setImageW(String imageW) {
		this.imageW = imageW;
	}
	public String getImageH() {
		return imageH;
	}
	public void setImageH(String imageH) {
		this.imageH = imageH;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getIntzoom() {
		return intzoom;
	}
	public void setIntzoom(String intzoom) {
		this.intzoom = intzoom;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public void setGeoloc_id(String geoloc_id) {
		this.geoloc_id = geoloc_id;
	}
	public String getProgress_type() {
		return progress_type;
	}
	public void setProgress_type(String progress_type) {
		this.progress_type = progress_type;
	}
	public String getIsSended() {
		return isSended;
	}
	public void setIsSended(String isSended) {
		this.isSended = isSended;
	}
	/**
	 * Returns the map itself, not a copy; this class has no setter for it, so it is null unless it
	 * is filled from outside these methods.
	 */
	public HashMap<String, Object> getGeo() {
		return geo;
	}
}
