/*
 * Holds two string ids, collect_id and wfcollectelem_id, as public fields that plain getters and
 * setters also expose.
 */
package com.jalridor.hmsh.collect.bean;

public class CollectDeleteRequest {
    public String wfcollectelem_id;
    public String collect_id;

    public String getWfcollectelem_id() {
        return wfcollectelem_id;
    }

    public void setWfcollectelem_id(String wfcollectelem_id) {
        this.wfcollectelem_id = wfcollectelem_id;
    }

    public String getCollect_id() {
        return collect_id;
    }

    public void setCollect_id(String collect_id) {
        this.collect_id = collect_id;
    }
}
