/*
 * Request holding an id_user and a type string for an unseen-count query.
 */
package com.jalridor.hmsh.model;

public class GetUnseenCountRequest {
    public String id_user;
    public String type;
}
