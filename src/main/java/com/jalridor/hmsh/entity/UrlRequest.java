package com.jalridor.hmsh.entity;

/**
 * key names the page whose address is asked for.
 */
public class UrlRequest {
	private String key;

	public void setKey(String key) {
		this.key = key;
	}
}
