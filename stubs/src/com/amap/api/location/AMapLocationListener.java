/*
 * Stand-in for the AMap location SDK (com.amap.api.location): the listener that
 * LocationManagerProxy hands each AMapLocation fix to; it is an android LocationListener as well.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
