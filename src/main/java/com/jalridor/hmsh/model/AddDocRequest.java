/*
 * Request holder carrying only an appid string, with no defaults.
 */
package com.jalridor.hmsh.model;

public class AddDocRequest {
    public String appid;
}
