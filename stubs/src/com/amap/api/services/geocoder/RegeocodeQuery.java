/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves with the
 * classes this app calls: a point to turn into an address, with the radius in metres
 * within which a place gives the street address.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint point;
	private final float radius;

	/** latLonType names the point's coordinate system; the table has one, so points are taken as they come. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}

	public LatLonPoint getPoint() {
		return point;
	}

	public float getRadius() {
		return radius;
	}
}
