/*
 * Part of the stand-in for the AMap search SDK (com.amap.api.services); AMap's search server can't
 * be had here. The geocode, POI and input-tip searches of the stand-in answer from this small local
 * place table, amap-places.tsv on the class path (one place a line: name, type, street address,
 * province, city, district, district code, latitude, longitude, tab-separated), and hand their
 * answers to the main thread, as the real asynchronous searches do.
 */
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class LocalPlaces {
	private static List<Place> places;

	public static synchronized List<Place> all() {
		if (places == null) {
			places = new ArrayList<Place>();
			try {
				InputStream in = LocalPlaces.class.getResourceAsStream("/amap-places.tsv");
				if (in != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						String[] f = line.split("\t");
						if (line.startsWith("#") || f.length < 9) {
							continue;
						}
						places.add(new Place("P" + (places.size() + 1), f[0], f[1], f[2], f[3], f[4], f[5], f[6],
								Double.parseDouble(f[7]), Double.parseDouble(f[8])));
					}
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return places;
	}

	/** Runs a search's answer on the main thread. */
	public static void deliver(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	public static final class Place {
		public final String id, name, type, address, province, city, district, adcode;
		public final double latitude, longitude;

		Place(String id, String name, String type, String address, String province, String city,
				String district, String adcode, double latitude, double longitude) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.address = address;
			this.province = province;
			this.city = city;
			this.district = district;
			this.adcode = adcode;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		/** Province, city and district; a city that is its own province is named once. */
		public String region() {
			return province + (city.equals(province) ? "" : city) + district;
		}

		public String formatAddress() {
			return region() + address;
		}

		/** True for an empty city, or one that names this place's district code or a part of its address. */
		public boolean inCity(String city) {
			return city == null || city.length() == 0 || city.equals(adcode) || formatAddress().contains(city);
		}

		/** Great-circle distance in metres. */
		public double distanceTo(double lat, double lng) {
			double dLat = Math.toRadians(lat - latitude), dLng = Math.toRadians(lng - longitude);
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude))
					* Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
			return 2 * 6371000 * Math.asin(Math.sqrt(a));
		}
	}
}
