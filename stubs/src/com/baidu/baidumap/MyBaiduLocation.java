/*
 * Stand-in for the project's Baidu location module (com.baidu.baidumap, on Baidu's location SDK,
 * which no registry serves); the location device can't be had here. getBaiduLocation starts
 * locating once and keeps the address that a setting gives in locationInfo: the key
 * stub.location.address, read from a Java system property of that name, else from
 * stub-location.properties on the class path (the same setting as the AMap location stand-in).
 * stopLocate() stops it; the next getBaiduLocation locates again.
 */
package com.baidu.baidumap;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class MyBaiduLocation {
	private static MyBaiduLocation instance;
	public final LocationInfo locationInfo = new LocationInfo();

	public static MyBaiduLocation getBaiduLocation(Context context) {
		if (instance == null) {
			instance = new MyBaiduLocation();
			instance.locate();
		}
		return instance;
	}

	public void stopLocate() {
		if (instance == this) {
			instance = null;
		}
	}

	private void locate() {
		Properties settings = new Properties();
		try {
			InputStream in = MyBaiduLocation.class.getResourceAsStream("/stub-location.properties");
			if (in != null) {
				settings.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		locationInfo.addr = System.getProperty("stub.location.address", settings.getProperty("stub.location.address", ""));
	}

	public static class LocationInfo {
		public String addr;
	}
}
