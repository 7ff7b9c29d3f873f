/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), whose MapView needs a native GL renderer and
 * AMap's tile server: a plain view that draws its AMap (a tile grid on a plain ground, the markers'
 * icons and the location dot) and pans it by touch; a tap goes to a marker or to the map.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends View {
	private AMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap(this);
		}
		return map;
	}

	/** Lifecycle calls of the real map's GL surface; a plain view has nothing to create, pause or save. */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		getMap().destroy();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		getMap().mapLoaded();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		AMap map = getMap();
		int width = getWidth(), height = getHeight();
		canvas.drawColor(0xFFEDEAE2);
		// One grid line per tile edge, so that a pan shows.
		paint.setColor(0xFFD2CDBF);
		paint.setStrokeWidth(1);
		double scale = map.scale();
		double tile = 256 * Math.pow(2, map.zoom - Math.floor(map.zoom));
		double left = width / 2.0 - map.centerX * scale, top = height / 2.0 - map.centerY * scale;
		for (double x = (left % tile + tile) % tile; x < width; x += tile) {
			canvas.drawLine((float) x, 0, (float) x, height, paint);
		}
		for (double y = (top % tile + tile) % tile; y < height; y += tile) {
			canvas.drawLine(0, (float) y, width, (float) y, paint);
		}
		for (Marker marker : map.markers) {
			Rect bounds = markerBounds(marker);
			if (bounds != null) {
				Drawable icon = icon(marker);
				icon.setBounds(bounds);
				icon.draw(canvas);
			}
		}
		if (map.myLocation != null) {
			float radius = 6 * getResources().getDisplayMetrics().density;
			paint.setColor(0xFFFFFFFF);
			canvas.drawCircle(screenX(map.myLocation), screenY(map.myLocation), radius + 2, paint);
			paint.setColor(0xFF2F7DE1);
			canvas.drawCircle(screenX(map.myLocation), screenY(map.myLocation), radius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		AMap map = getMap();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && map.getUiSettings().scrollGesturesEnabled
					&& Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				map.panBy(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				map.cameraSettled();
			} else {
				Marker hit = null;
				for (Marker marker : map.markers) {
					Rect bounds = markerBounds(marker);
					if (bounds != null && bounds.contains((int) event.getX(), (int) event.getY())) {
						hit = marker;
					}
				}
				double scale = map.scale();
				map.tapped(hit, AMap.toLatLng(map.centerX + (event.getX() - getWidth() / 2.0) / scale,
						map.centerY + (event.getY() - getHeight() / 2.0) / scale));
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private float screenX(LatLng point) {
		return (float) (getWidth() / 2.0 + (AMap.worldX(point.longitude) - getMap().centerX) * getMap().scale());
	}

	private float screenY(LatLng point) {
		return (float) (getHeight() / 2.0 + (AMap.worldY(point.latitude) - getMap().centerY) * getMap().scale());
	}

	@SuppressWarnings("deprecation")
	private Drawable icon(Marker marker) {
		return getResources().getDrawable(marker.getIcon().getResourceId());
	}

	/** The icon's box, its bottom centre on the marker's position; null for a marker without a position or icon. */
	private Rect markerBounds(Marker marker) {
		if (marker.getPosition() == null || marker.getIcon() == null) {
			return null;
		}
		Drawable icon = icon(marker);
		int fallback = (int) (24 * getResources().getDisplayMetrics().density);
		int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : fallback;
		int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : fallback;
		int x = Math.round(screenX(marker.getPosition())), y = Math.round(screenY(marker.getPosition()));
		return new Rect(x - w / 2, y - h, x + w / 2, y);
	}
}
