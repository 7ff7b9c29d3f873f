package com.jalridor.hmsh.myaddress;

import java.io.Serializable;

/**
 * A place to send in a chat: its address, its coordinates as "longitude latitude" (xy), the
 * map's zoom and the file of the map picture (img_location).
 */
public class SendEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;
	private String xy;
	private float zoom;
	private String img_location;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getXy() {
		return xy;
	}
	public void setXy(String xy) {
		this.xy = xy;
	}
	public float getZoom() {
		return zoom;
	}
	public void setZoom(float zoom) {
		this.zoom = zoom;
	}
	public String getImg_location() {
		return img_location;
	}
	public void setImg_location(String img_location) {
		this.img_location = img_location;
	}
}
