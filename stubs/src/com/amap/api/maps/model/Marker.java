/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): a marker on the map. It is held in its map's
 * marker list; a move or destroy() redraws the map view.
 */
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
	private final String id;
	private final BitmapDescriptor icon;
	private final List<Marker> markers;
	private final View mapView;
	private LatLng position;

	public Marker(String id, MarkerOptions options, List<Marker> markers, View mapView) {
		this.id = id;
		this.icon = options.getIcon();
		this.position = options.getPosition();
		this.markers = markers;
		this.mapView = mapView;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		mapView.postInvalidate();
	}

	public void destroy() {
		markers.remove(this);
		mapView.postInvalidate();
	}
}
