/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves in this
 * form: a position fix, an android.location.Location that also carries the address reported for it.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private String address;

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public AMapLocException getAMapException() {
		return new AMapLocException();
	}
}
