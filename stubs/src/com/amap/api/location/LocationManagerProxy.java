/*
 * Stand-in for the AMap location SDK (com.amap.api.location); the location device and AMap's
 * positioning server can't be had here. It reports the position that a setting gives: the keys
 * stub.location.latitude, stub.location.longitude and stub.location.address, each read from a Java
 * system property of that name, else from stub-location.properties on the class path. With an
 * empty latitude no fix is reported. Fixes go to the listener on the main thread, the first at
 * once, then one every minTime ms until removeUpdates.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> updates = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		return instance;
	}

	public void requestLocationUpdates(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		final long interval = Math.max(minTime, 1000);
		Runnable update = new Runnable() {
			@Override
			public void run() {
				AMapLocation location = currentFix(provider);
				if (location != null) {
					listener.onLocationChanged(location);
				}
				if (updates.get(listener) == this) {
					handler.postDelayed(this, interval);
				}
			}
		};
		updates.put(listener, update);
		handler.post(update);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable update = updates.remove(listener);
		if (update != null) {
			handler.removeCallbacks(update);
		}
	}

	public void destory() {
		for (Runnable update : updates.values()) {
			handler.removeCallbacks(update);
		}
		updates.clear();
		if (instance == this) {
			instance = null;
		}
	}

	private static AMapLocation currentFix(String provider) {
		Properties settings = new Properties();
		try {
			InputStream in = LocationManagerProxy.class.getResourceAsStream("/stub-location.properties");
			if (in != null) {
				settings.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		String latitude = System.getProperty("stub.location.latitude", settings.getProperty("stub.location.latitude", ""));
		String longitude = System.getProperty("stub.location.longitude", settings.getProperty("stub.location.longitude", ""));
		if (latitude.trim().length() == 0 || longitude.trim().length() == 0) {
			return null;
		}
		AMapLocation location = new AMapLocation(provider);
		location.setLatitude(Double.parseDouble(latitude.trim()));
		location.setLongitude(Double.parseDouble(longitude.trim()));
		location.setAccuracy(30);
		location.setTime(System.currentTimeMillis());
		location.setAddress(System.getProperty("stub.location.address", settings.getProperty("stub.location.address", "")));
		return location;
	}
}
