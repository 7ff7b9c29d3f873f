/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves with the
 * classes this app calls: the answer to a RegeocodeQuery.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
