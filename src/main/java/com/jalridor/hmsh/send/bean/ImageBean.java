package com.jalridor.hmsh.send.bean;

import java.io.Serializable;

/**
 * A picture picked to send: its file, whether it is selected and the remark written for it.
 */
public class ImageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imageUri;
	private boolean selected;
	private String mark;

	public ImageBean(String imageUri, boolean selected, String mark) {
		this.imageUri = imageUri;
		this.selected = selected;
		this.mark = mark;
	}
	public String getImageUri() {
		return imageUri;
	}
	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
}
