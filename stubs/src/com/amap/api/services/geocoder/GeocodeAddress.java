/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves with the
 * classes this app calls: one place that a geocode found.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
	private final String formatAddress;
	private final String adcode;
	private final LatLonPoint point;

	GeocodeAddress(String formatAddress, String adcode, LatLonPoint point) {
		this.formatAddress = formatAddress;
		this.adcode = adcode;
		this.point = point;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getAdcode() {
		return adcode;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
