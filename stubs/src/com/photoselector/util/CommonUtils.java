/*
 * Stand-in for the photo-selector library module (com.photoselector), which no registry serves:
 * the screen's width in pixels.
 */
package com.photoselector.util;

import android.content.Context;

public class CommonUtils {
	public static int getWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
