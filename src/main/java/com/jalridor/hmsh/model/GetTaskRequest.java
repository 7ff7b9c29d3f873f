/*
 * Task request with dates, subject, body and docId; hideHeader starts as the string "true".
 */
package com.jalridor.hmsh.model;

public class GetTaskRequest {
    public String startDate;
    public String endDate;
    public String subject;
    public String body;
    public String docId;
    public String hideHeader = "true";
}
