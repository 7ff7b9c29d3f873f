/*
 * Bundles one video's columns as they are passed to the constructor. It is Serializable so it can
 * be put into an Intent or Bundle. Only the path, display name, size and duration can be read
 * back.
 */
package com.jalridor.hmsh.send.bean;

import java.io.Serializable;

/**
 * A video of the MediaStore: its id, tags, file, size (bytes), length (ms) and whether it is
 * selected.
 */
public class VideoBean implements Serializable {
	/**
	 * Fixed version number for Java serialization; changing it makes instances serialized earlier
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String album;
	private String artist;
	private String displayName;
	private String mimeType;
	private String path;
	private long size;
	private long duration;
	private boolean selected;

	public VideoBean(int id, String title, String album, String artist, String displayName,
			String mimeType, String path, long size, long duration, boolean selected) {
		this.id = id;
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.path = path;
		this.size = size;
		this.duration = duration;
		this.selected = selected;
	}
	public String getPath() {
		return path;
	}
	public String getDisplayName() {
		return displayName;
	}
	public long getSize() {
		return size;
	}
	public long getDuration() {
		return duration;
	}
}
