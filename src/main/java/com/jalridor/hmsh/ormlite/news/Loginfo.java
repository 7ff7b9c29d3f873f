/*
 * Row type for the Loginfo table that DatabaseHelperLogInfo creates. It holds an integer key that
 * the database generates, plus String columns set by the caller. ORMLite builds rows through the
 * implicit no-argument constructor and reads and writes the private fields by reflection, so the
 * getters and setters serve only application code. Column names come from the field names.
 * Renaming a field therefore changes the schema that onCreate builds, and an existing table no
 * longer matches until it is rebuilt.
 */
package com.jalridor.hmsh.ormlite.news;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Loginfo implements Serializable{
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String local_log_datetime;
    @DatabaseField
    private String network_providers_number;
    @DatabaseField
    private String network_providers_name;
    @DatabaseField
    private String network_providers_national;
    @DatabaseField
    private String network_type;
    @DatabaseField
    private String roaming_status;
    @DatabaseField
    private String phone_number;
    @DatabaseField
    private String IMEI;
    @DatabaseField
    private String IMSI;
    @DatabaseField
    private String loc_accuracy;
    @DatabaseField
    private String loc_altitude;
    @DatabaseField
    private String loc_bearing;
    @DatabaseField
    private String loc_bundle;
    @DatabaseField
    private String loc_provider;
    @DatabaseField
	private String stores_id;
    @DatabaseField
	private String goods_id;
    @DatabaseField
   	private String wfformdocid;
    
	/**
	 * Returns 0 until the object has been inserted or loaded, because only the database assigns
	 * the key.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLocal_log_datetime() {
		return local_log_datetime;
	}
	public void setLocal_log_datetime(String local_log_datetime) {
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
	 * The parameter differs from the field only in case (iMEI against IMEI), so a plain assignment
	 * reaches the field without this.
	 */
	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}
	public String getIMSI() {
		return IMSI;
	}
	/**
	 * The same case-only difference as in setIMEI.
	 */
	public void setIMSI(String iMSI) {
		IMSI = iMSI;
	}
	/**
	 * @return loc_accuracy
	 */
	public String getLoc_accuracy() {
		return loc_accuracy;
	}
	/**
	 * @param loc_accuracy要设置的 loc_accuracy
	 */
	public void setLoc_accuracy(String loc_accuracy) {
		this.loc_accuracy = loc_accuracy;
	}
	/**
	 * @return loc_altitude
	 */
	public String getLoc_altitude() {
		return loc_altitude;
	}
	/**
	 * @param loc_altitude要设置的 loc_altitude
	 */
	public void setLoc_altitude(String loc_altitude) {
		this.loc_altitude = loc_altitude;
	}
	/**
	 * @return loc_bearing
	 */
	public String getLoc_bearing() {
		return loc_bearing;
	}
	/**
	 * @param loc_bearing要设置的 loc_bearing
	 */
	public void setLoc_bearing(String loc_bearing) {
		this.loc_bearing = loc_bearing;
	}
	/**
	 * @return loc_bundle
	 */
	public String getLoc_bundle() {
		return loc_bundle;
	}
	/**
	 * @param loc_bundle要设置的 loc_bundle
	 */
	public void setLoc_bundle(String loc_bundle) {
		this.loc_bundle = loc_bundle;
	}
	/**
	 * @return loc_provider
	 */
	public String getLoc_provider() {
		return loc_provider;
	}
	/**
	 * @param loc_provider要设置的 loc_provider
	 */
	public void setLoc_provider(String loc_provider) {
		this.loc_provider = loc_provider;
	}
	/**
	 * @return stores_id
	 */
	public String getStores_id() {
		return stores_id;
	}
	/**
	 * @param stores_id要设置的 stores_id
	 */
	public void setStores_id(String stores_id) {
		this.stores_id = stores_id;
	}
	/**
	 * @return goods_id
	 */
	public String getGoods_id() {
		return goods_id;
	}
	/**
	 * @param goods_id要设置的 goods_id
	 */
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	/**
	 * @return wfformdocid
	 */
	public String getWfformdocid() {
		return wfformdocid;
	}
	/**
	 * @param wfformdocid要设置的 wfformdocid
	 */
	public void setWfformdocid(String wfformdocid) {
		this.wfformdocid = wfformdocid;
	}
	/**
	 * @return serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * A fixed serialization id. Changing it makes Loginfo objects that were serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = -66832636699194333L;

	
}
