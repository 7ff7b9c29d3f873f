package com.jalridor.hmsh.myaddress;

/**
 * Asks for the regions of a type (region_type "0": the countries), or for region region_id and
 * the regions under it.
 */
public class RegionRequest {
	private String region_type;
	private String region_id;

	public void setRegion_type(String region_type) {
		this.region_type = region_type;
	}
	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}
}
