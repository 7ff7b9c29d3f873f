package com.jalridor.hmsh.collect.bean;

/**
 * A picture of the upload list: its file and its state (0 waiting, 101 uploading, 102 failed,
 * 103 uploaded, 104 cover).
 */
public class UploadBean {
	private Integer state;
	private String path;

	public UploadBean(int state, String path) {
		this.state = state;
		this.path = path;
	}
	public Integer getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getPath() {
		return path;
	}
}
