/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves with the
 * classes this app calls: geocoding (place name to points) and reverse geocoding (point
 * to address), answered from the local place table (LocalPlaces) instead of AMap's server.
 * Answers reach the listener on the main thread with result code 0 (success).
 */
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPlaces;
import com.amap.api.services.core.LocalPlaces.Place;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	/** Coordinates in AMap's own system; the place table uses the same. */
	public static final String AMAP = "autonavi";
	/** A point farther than this from every place has no known region. */
	private static final double REGION_RADIUS = 30000;

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** Finds the places named by the query (the exact name first, then names and addresses that hold it). */
	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		final OnGeocodeSearchListener listener = this.listener;
		String name = query.getLocationName() == null ? "" : query.getLocationName().trim();
		List<GeocodeAddress> exact = new ArrayList<GeocodeAddress>();
		List<GeocodeAddress> partial = new ArrayList<GeocodeAddress>();
		for (Place place : LocalPlaces.all()) {
			if (name.length() == 0 || !place.inCity(query.getCity())) {
				continue;
			}
			GeocodeAddress address = new GeocodeAddress(place.formatAddress(), place.adcode,
					new LatLonPoint(place.latitude, place.longitude));
			if (place.name.equals(name)) {
				exact.add(address);
			} else if (place.name.contains(name) || place.formatAddress().contains(name)) {
				partial.add(address);
			}
		}
		exact.addAll(partial);
		final GeocodeResult result = new GeocodeResult(query, exact);
		LocalPlaces.deliver(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGeocodeSearched(result, 0);
				}
			}
		});
	}

	/**
	 * Gives the address of the nearest place: in full when it lies within the query's radius, else
	 * its region only, and an empty address when no place lies within REGION_RADIUS.
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final OnGeocodeSearchListener listener = this.listener;
		LatLonPoint point = query.getPoint();
		Place nearest = null;
		double distance = Double.MAX_VALUE;
		for (Place place : LocalPlaces.all()) {
			double d = place.distanceTo(point.getLatitude(), point.getLongitude());
			if (d < distance) {
				nearest = place;
				distance = d;
			}
		}
		RegeocodeAddress address;
		if (nearest == null || distance > REGION_RADIUS) {
			address = new RegeocodeAddress("", "", "", "");
		} else if (distance <= query.getRadius()) {
			address = new RegeocodeAddress(nearest.formatAddress(), nearest.adcode, nearest.district, nearest.address);
		} else {
			address = new RegeocodeAddress(nearest.region(), nearest.adcode, nearest.district, "");
		}
		final RegeocodeResult result = new RegeocodeResult(address);
		LocalPlaces.deliver(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}
}
