package com.jalridor.hmsh.model;

public class GetNewVersionRequest {
    public String v;
    public String scopeid;
}
