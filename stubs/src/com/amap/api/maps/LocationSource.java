/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): the source of the "my location" dot. AMap
 * activates it when the location layer is enabled; the source reports fixes to the listener.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
