/*
 * Stand-in for the AMap location SDK (com.amap.api.location): names the network location provider
 * that LocationManagerProxy.requestLocationUpdates is asked for.
 */
package com.amap.api.location;

public class LocationProviderProxy {
	public static final String AMapNetwork = "lbs";
}
