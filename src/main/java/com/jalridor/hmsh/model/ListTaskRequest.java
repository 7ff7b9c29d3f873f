/*
 * Holds request parameters. hideHeader is preset to the string "true", and every other field
 * starts null.
 */
package com.jalridor.hmsh.model;

public class ListTaskRequest {
    public String listType;
    public String hideHeader ="true";
    public String[] docIds;
    public String startDate;
    public String endDate;
}
