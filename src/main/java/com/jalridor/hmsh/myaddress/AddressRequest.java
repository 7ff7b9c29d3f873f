/*
 * Holds the two values sent to fetch a user's address, a numeric geoloc id and a uuid, reachable
 * both as public fields and through plain getters and setters.
 */
package com.jalridor.hmsh.myaddress;

/**
 * 用于获取用户地址信息的请求信息
 */
public class AddressRequest {

	public int geoloc_id;
	public String uuid;

	public int getGeoloc_id() {
		return geoloc_id;
	}

	public void setGeoloc_id(int geoloc_id) {
		this.geoloc_id = geoloc_id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
