/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): the map's control and gesture switches. The
 * plain MapView of this stand-in draws no controls; it pans by touch while scroll gestures are on.
 */
package com.amap.api.maps;

public final class UiSettings {
	boolean compassEnabled, rotateGesturesEnabled, tiltGesturesEnabled, myLocationButtonEnabled,
			scaleControlsEnabled, zoomControlsEnabled, scrollGesturesEnabled = true;
	int logoPosition;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setLogoPosition(int position) {
		logoPosition = position;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}
}
