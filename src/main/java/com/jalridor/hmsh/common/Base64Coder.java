package com.jalridor.hmsh.common;

import android.util.Base64;

/**
 * Base64 for uploads.
 */
public class Base64Coder {

	/**
	 * Base64 of in, broken into lines of 76 characters, each ended by a line feed.
	 */
	public static String encodeLines(byte[] in) {
		return Base64.encodeToString(in, Base64.DEFAULT);
	}
}
