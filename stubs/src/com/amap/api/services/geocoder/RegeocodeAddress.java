/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves with the
 * classes this app calls: the address found for a point.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private final String formatAddress;
	private final String adCode;
	private final String district;
	private final String streetNumber;

	RegeocodeAddress(String formatAddress, String adCode, String district, String streetNumber) {
		this.formatAddress = formatAddress;
		this.adCode = adCode;
		this.district = district;
		this.streetNumber = streetNumber;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getDistrict() {
		return district;
	}

	/** The street and number, empty where no place lies within the query's radius. */
	public String getStreetNumber() {
		return streetNumber;
	}
}
