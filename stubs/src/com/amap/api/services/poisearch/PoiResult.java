/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves with the
 * classes this app calls: one page of a POI search's places.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
	private final PoiSearch.Query query;
	private final ArrayList<PoiItem> pois;
	private final int pageCount;
	private final List<String> suggestionCities;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, int pageCount, List<String> suggestionCities) {
		this.query = query;
		this.pois = pois;
		this.pageCount = pageCount;
		this.suggestionCities = suggestionCities;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	public int getPageCount() {
		return pageCount;
	}

	/** Where nothing matched in the query's city: the cities where the same search finds places. */
	public List<String> getSearchSuggestionCitys() {
		return suggestionCities;
	}
}
