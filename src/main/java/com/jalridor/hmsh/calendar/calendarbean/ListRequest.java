/*
 * Plain holder of three public request strings, with no behaviour.
 */
package com.jalridor.hmsh.calendar.calendarbean;

public class ListRequest {
	
	public String appid;
	public String listType;
	public String project_id;
}
