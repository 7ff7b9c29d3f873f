/*
 * Stand-in for the AMap location SDK (com.amap.api.location.core): the error state of a position fix.
 * The fixes of this stand-in come from the location setting and don't fail, so the code stays 0.
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	private static final long serialVersionUID = 1L;

	public int getErrorCode() {
		return 0;
	}
}
