package com.jalridor.hmsh.model;

public class GetNewVersionResult extends BaseResult {
    public String v;
    public String url;
    public Boolean need;
    public String scopeid;
}
