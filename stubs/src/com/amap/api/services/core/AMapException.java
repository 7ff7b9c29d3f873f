/*
 * Stand-in for the AMap search SDK (com.amap.api.services): the error a search request declares.
 * The local searches of this stand-in don't fail, so nothing throws it.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
	private static final long serialVersionUID = 1L;
}
