package com.jalridor.hmsh.bodyinfo;

/**
 * A picture of the profile strip: its id, its name and its image (touxiang).
 */
public class ImgEntity {
	private String id;
	private String name;
	private String touxiang;

	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTouxiang(String touxiang) {
		this.touxiang = touxiang;
	}
}
