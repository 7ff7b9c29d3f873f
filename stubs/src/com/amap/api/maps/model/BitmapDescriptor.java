/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): a marker's icon, kept as the drawable resource
 * that the MapView draws.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
