/*
 * Stand-in for the AMap search SDK (com.amap.api.services): a place found by a search, its id,
 * position, title (name), snippet (street address) and district code.
 */
package com.amap.api.services.core;

public class PoiItem {
	private final String id;
	private final LatLonPoint point;
	private final String title;
	private final String snippet;
	private String adCode;

	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.id = id;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}
}
