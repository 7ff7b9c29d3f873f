/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), whose served jars need a native GL renderer
 * and AMap's tile server. This map keeps the camera (centre and zoom), the markers and the
 * listeners; its MapView draws them on a plain background and pans by touch. Camera moves are
 * reported to the OnCameraChangeListener on the main thread, as the real map does after a move.
 * Like a tile renderer, the centre is kept in whole Web-Mercator pixels of zoom level 20, so a
 * target reads back within one such pixel (about 0.15 m).
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	static final int WORLD_ZOOM = 20;
	static final double WORLD = 256.0 * (1 << WORLD_ZOOM);

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	private int markerCount;
	long centerX, centerY;
	float zoom = 10;
	LatLng myLocation;
	private boolean loaded;
	private LocationSource locationSource;
	private boolean locationActive;
	private OnCameraChangeListener cameraChangeListener;
	private OnMapClickListener mapClickListener;
	private OnMapLoadedListener mapLoadedListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	AMap(MapView view) {
		this.view = view;
		setCenter(new LatLng(39.90923, 116.397428));
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Switches the location layer: enabling it activates the LocationSource, whose fixes the map shows as a dot. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && !locationActive && locationSource != null) {
			locationActive = true;
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					myLocation = new LatLng(location.getLatitude(), location.getLongitude());
					view.postInvalidate();
				}
			});
		} else if (!enabled && locationActive) {
			locationActive = false;
			locationSource.deactivate();
			myLocation = null;
			view.postInvalidate();
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Kept for the caller; this plain map shows no info windows, so neither is ever called. */
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void moveCamera(CameraUpdate update) {
		apply(update);
		cameraMoved(0, null);
	}

	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		apply(update);
		cameraMoved(durationMs, callback);
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(toLatLng(centerX, centerY), zoom);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("Marker" + (++markerCount), options, markers, view);
		markers.add(marker);
		view.postInvalidate();
		return marker;
	}

	/** Removes every marker from the map. */
	public void clear() {
		markers.clear();
		view.postInvalidate();
	}

	/** Draws the map view into a bitmap and hands it to the listener on the main thread. */
	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int width = view.getWidth() > 0 ? view.getWidth() : 256;
				int height = view.getHeight() > 0 ? view.getHeight() : 256;
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bitmap));
				listener.onMapScreenShot(bitmap);
			}
		});
	}

	private void apply(CameraUpdate update) {
		if (update.target != null) {
			setCenter(update.target);
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = Math.max(3, Math.min(WORLD_ZOOM, update.zoom));
		}
	}

	private void setCenter(LatLng target) {
		centerX = Math.round(worldX(target.longitude));
		centerY = Math.round(worldY(target.latitude));
	}

	private void cameraMoved(long durationMs, final CancelableCallback callback) {
		view.postInvalidate();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(getCameraPosition());
				}
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cameraSettled();
				if (callback != null) {
					callback.onFinish();
				}
			}
		}, durationMs);
	}

	/** Screen pixels per zoom-20 pixel at the current zoom. */
	double scale() {
		return Math.pow(2, zoom - WORLD_ZOOM);
	}

	/** Moves the centre by a drag of (dx, dy) screen pixels. */
	void panBy(float dx, float dy) {
		centerX -= Math.round(dx / scale());
		centerY -= Math.round(dy / scale());
		view.invalidate();
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(getCameraPosition());
		}
	}

	void cameraSettled() {
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChangeFinish(getCameraPosition());
		}
	}

	void mapLoaded() {
		if (!loaded) {
			loaded = true;
			if (mapLoadedListener != null) {
				mapLoadedListener.onMapLoaded();
			}
		}
	}

	/** A tap on a marker goes to the marker listener, a tap elsewhere to the map click listener. */
	void tapped(Marker marker, LatLng point) {
		if (marker != null) {
			if (markerClickListener != null) {
				markerClickListener.onMarkerClick(marker);
			}
		} else if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	/** Drops the camera reports still queued once the view is destroyed. */
	void destroy() {
		handler.removeCallbacksAndMessages(null);
	}

	static double worldX(double longitude) {
		return (longitude + 180) / 360 * WORLD;
	}

	static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD;
	}

	static LatLng toLatLng(double x, double y) {
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / WORLD))));
		return new LatLng(latitude, x / WORLD * 360 - 180);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
