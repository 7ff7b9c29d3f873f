/*
 * Holds the same kind of log details as LogInfoRequest, but as public strings, including time,
 * accuracy, altitude and bearing. It adds goods_id, stores_id and wfformdocid, and has no
 * communication_type, loc_longitude or loc_latitude.
 */
package com.jalridor.hmsh.model;

public class LogInformationRequest {
    public String network_providers_number;
    public String network_providers_name;
    public String local_log_datetime;
    public String network_providers_national;
    public String network_type;
    public String goods_id;
    public String wfformdocid;
    public String roaming_status;
    public String stores_id;
    public String phone_number;
    public String loc_bearing;
    public String IMEI;
    public String loc_accuracy;
    public String loc_provider;
    public String loc_altitude;
    public String IMSI;
    public String loc_bundle;

}
