package com.jalridor.hmsh.entity;

/**
 * The body of historyGet: the reader, and for a later page the reply's next (itemsIndexMin, itemsLimit, type).
 */
public class HistoryRequest {
	public String id_user;
	public String itemsIndexMin;
	public String itemsLimit;
	public String type;
}
