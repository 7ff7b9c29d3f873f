/*
 * Request naming a single feed by its docId string.
 */
package com.jalridor.hmsh.model;

public class GetNewsFeedRequest {
    public String docId;//formdocid
}
