/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves with the
 * classes this app calls: input tips while a place is typed, answered from the local place table
 * (LocalPlaces) instead of AMap's server. Up to 10 place names that hold the text (in the name or
 * the address, within the city if one is given) reach the listener on the main thread, with result
 * code 0 (success); empty text gives no tips.
 */
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LocalPlaces;
import com.amap.api.services.core.LocalPlaces.Place;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Inputtips {
	private static final int MAX_TIPS = 10;
	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtips(String keyword, String city) throws AMapException {
		String text = keyword == null ? "" : keyword.trim();
		Set<String> names = new LinkedHashSet<String>();
		for (Place place : LocalPlaces.all()) {
			if (text.length() > 0 && names.size() < MAX_TIPS && place.inCity(city)
					&& (place.name.contains(text) || place.formatAddress().contains(text))) {
				names.add(place.name);
			}
		}
		final List<Tip> tips = new ArrayList<Tip>();
		for (String name : names) {
			tips.add(new Tip(name));
		}
		LocalPlaces.deliver(new Runnable() {
			@Override
			public void run() {
				listener.onGetInputtips(tips, 0);
			}
		});
	}

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}
}
