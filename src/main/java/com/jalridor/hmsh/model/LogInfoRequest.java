/*
 * Carries one device log record: when it was taken, mobile network and SIM details, a phone
 * number, and a location fix with accuracy, altitude and bearing. All seventeen fields are private
 * and reached through plain getter and setter pairs that store and return values without checks.
 * toString prints every field in declaration order.
 */
package com.jalridor.hmsh.model;

import java.util.Date;

public class LogInfoRequest {
	
	/**
	 * Set to the moment this object is constructed, not the moment it is sent. Call
	 * setLocal_log_datetime to record another time.
	 */
	private Date local_log_datetime = new Date(); 
	private String network_providers_number;
	private String network_providers_name;
	private String network_providers_national;
	private String network_type;
	private String communication_type;
	private String roaming_status;
	private String phone_number;
	private String IMEI;
	private String IMSI;
	/**
	 * The location values are primitive doubles, so an unset one reads 0.0. That cannot be told
	 * apart from a real zero, such as latitude 0 on the equator.
	 */
	private double loc_accuracy;
	private double loc_longitude;
	private double loc_latitude;
	private double loc_altitude;
	private double loc_bearing;
	private String loc_bundle;
	private String loc_provider;
	

	/**
	 * Returns the stored Date itself, so calling setTime on the result changes this record as
	 * well.
	 */
	public Date getLocal_log_datetime() {
		return local_log_datetime;
	}
	/**
	 * Keeps the given reference as is. Passing null clears the time, and toString then prints null
	 * for it.
	 */
	public void setLocal_log_datetime(Date local_log_datetime) {
		this.local_log_datetime = local_log_datetime;
	}
	public String getNetwork_providers_number() {
		return network_providers_number;
	}
	public void setNetwork_providers_number(String network_providers_number) {
		this.network_providers_number = network_providers_number;
	}
	public String getNetwork_providers_name() {
		return network_providers_name;
	}
	public void setNetwork_providers_name(String network_providers_name) {
		this.network_providers_name = network_providers_name;
	}
	public String getNetwork_providers_national() {
		return network_providers_national;
	}
	public void setNetwork_providers_national(String network_providers_national) {
		this.network_providers_national = network_providers_national;
	}
	public String getNetwork_type() {
		return network_type;
	}
	public void setNetwork_type(String network_type) {
		this.network_type = network_type;
	}
	public String getCommunication_type() {
		return communication_type;
	}
	public void setCommunication_type(String communication_type) {
		this.communication_type = communication_type;
	}
	public String getRoaming_status() {
		return roaming_status;
	}
	public void setRoaming_status(String roaming_status) {
		this.roaming_status = roaming_status;
	}
	public String getPhone_number() {
		return phone_number;
	}
	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}
	public String getIMEI() {
		return IMEI;
	}
	/**
	 * The parameter is spelled iMEI, so the plain assignment reaches the field. Naming it IMEI
	 * would make the line assign the parameter to itself.
	 */
	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}
	public String getIMSI() {
		return IMSI;
	}
	public void setIMSI(String iMSI) {
		IMSI = iMSI;
	}
	public double getLoc_accuracy() {
		return loc_accuracy;
	}
	public void setLoc_accuracy(double loc_accuracy) {
		this.loc_accuracy = loc_accuracy;
	}
	public double getLoc_longitude() {
		return loc_longitude;
	}
	/**
	 * Accepts any double, including NaN or values outside -180 to 180, and stores it unchanged.
	 */
	public void setLoc_longitude(double loc_longitude) {
		this.loc_longitude = loc_longitude;
	}
	public double getLoc_latitude() {
		return loc_latitude;
	}
	/**
	 * Likewise stores any double, even one outside -90 to 90.
	 */
	public void setLoc_latitude(double loc_latitude) {
		this.loc_latitude = loc_latitude;
	}
	public double getLoc_altitude() {
		return loc_altitude;
	}
	public void setLoc_altitude(double loc_altitude) {
		this.loc_altitude = loc_altitude;
	}
	public double getLoc_bearing() {
		return loc_bearing;
	}
	public void setLoc_bearing(double loc_bearing) {
		this.loc_bearing = loc_bearing;
	}
	public String getLoc_bundle() {
		return loc_bundle;
	}
	public void setLoc_bundle(String loc_bundle) {
		this.loc_bundle = loc_bundle;
	}
	public String getLoc_provider() {
		return loc_provider;
	}
	public void setLoc_provider(String loc_provider) {
		this.loc_provider = loc_provider;
	}
	/**
	 * Produces one line such as LogInfoRequest [local_log_datetime=...,
	 * network_providers_number=null, ..., loc_accuracy=0.0, ...]. Unset strings print as null,
	 * unset doubles as 0.0, and the Date prints through its own toString.
	 */
	@Override
	public String toString() {
		return "LogInfoRequest [local_log_datetime=" + local_log_datetime
				+ ", network_providers_number=" + network_providers_number
				+ ", network_providers_name=" + network_providers_name
				+ ", network_providers_national=" + network_providers_national
				+ ", network_type=" + network_type + ", communication_type="
				+ communication_type + ", roaming_status=" + roaming_status
				+ ", phone_number=" + phone_number + ", IMEI=" + IMEI
				+ ", IMSI=" + IMSI + ", loc_accuracy=" + loc_accuracy
				+ ", loc_longitude=" + loc_longitude + ", loc_latitude="
				+ loc_latitude + ", loc_altitude=" + loc_altitude
				+ ", loc_bearing=" + loc_bearing + ", loc_bundle=" + loc_bundle
				+ ", loc_provider=" + loc_provider + "]";
	}
	
	
	
}
