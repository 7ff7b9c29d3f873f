package com.jalridor.hmsh.collect.bean;

/**
 * Asks for a collection and its pictures.
 */
public class CollectRequest {
	public String collect_id;

	public void setCollect_id(String collect_id) {
		this.collect_id = collect_id;
	}
}
