/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves with the
 * classes this app calls: a POI search answered from the local place table (LocalPlaces) instead
 * of AMap's server. A place matches when its name holds the keyword (empty = any), its type is one
 * of the query's "|"-separated categories (empty = any), it lies in the query's city and within
 * the bound; matches come nearest first when there is a bound, in pages counted from 0. The page
 * reaches the listener on the main thread with result code 0 (success).
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPlaces;
import com.amap.api.services.core.LocalPlaces.Place;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	private Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setQuery(Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final Query query = this.query;
		final SearchBound bound = this.bound;
		final OnPoiSearchListener listener = this.listener;
		List<String> categories = Arrays.asList(query.category.split("\\|"));
		List<Place> found = new ArrayList<Place>();
		List<String> otherCities = new ArrayList<String>();
		for (Place place : LocalPlaces.all()) {
			if ((query.keyword.length() == 0 || place.name.contains(query.keyword))
					&& (query.category.length() == 0 || categories.contains(place.type))
					&& (bound == null || place.distanceTo(bound.center.getLatitude(),
							bound.center.getLongitude()) <= bound.radius)) {
				if (place.inCity(query.city)) {
					found.add(place);
				} else if (!otherCities.contains(place.city)) {
					otherCities.add(place.city);
				}
			}
		}
		if (bound != null) {
			Collections.sort(found, new Comparator<Place>() {
				@Override
				public int compare(Place a, Place b) {
					double lat = bound.center.getLatitude(), lng = bound.center.getLongitude();
					return Double.compare(a.distanceTo(lat, lng), b.distanceTo(lat, lng));
				}
			});
		}
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		for (int i = query.pageNum * query.pageSize; i < found.size() && page.size() < query.pageSize; i++) {
			Place place = found.get(i);
			PoiItemDetail item = new PoiItemDetail(place.id, new LatLonPoint(place.latitude, place.longitude),
					place.name, place.address);
			item.setAdCode(place.adcode);
			page.add(item);
		}
		int pageCount = (found.size() + query.pageSize - 1) / query.pageSize;
		final PoiResult result = new PoiResult(query, page, pageCount,
				found.isEmpty() ? otherCities : new ArrayList<String>());
		LocalPlaces.deliver(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 0);
				}
			}
		});
	}

	public static class Query {
		private final String keyword;
		private final String category;
		private final String city;
		private int pageSize = 20;
		private int pageNum = 0;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword == null ? "" : keyword;
			this.category = category == null ? "" : category;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radius = radiusInMeters;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail result, int rCode);
	}
}
