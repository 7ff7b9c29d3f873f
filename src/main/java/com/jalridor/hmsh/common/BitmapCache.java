package com.jalridor.hmsh.common;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * The app-wide store of the bitmaps the feed lists downloaded. Entries are held softly, so the
 * system may reclaim them under memory pressure; clearCache drops them all.
 */
public class BitmapCache {
	private static BitmapCache instance;
	private final HashMap<Integer, SoftReference<Bitmap>> cache = new HashMap<Integer, SoftReference<Bitmap>>();

	private BitmapCache() {
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/** Stores bitmap under key, replacing what the key held. */
	public synchronized void addToCacheBitmapQuery(Bitmap bitmap, int key) {
		cache.put(key, new SoftReference<Bitmap>(bitmap));
	}

	public synchronized void clearCache() {
		cache.clear();
	}
}
