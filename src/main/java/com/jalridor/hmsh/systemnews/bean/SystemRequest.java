/*
 * Holds two paging values, a minimum item index and an item limit, each zero until its setter is
 * called.
 */
package com.jalridor.hmsh.systemnews.bean;

public class SystemRequest {
    private int itemsIndexMin;
    private int itemsLimit;
	public int getItemsIndexMin() {
		return itemsIndexMin;
	}
	public void setItemsIndexMin(int itemsIndexMin) {
		this.itemsIndexMin = itemsIndexMin;
	}
	public int getItemsLimit() {
		return itemsLimit;
	}
	public void setItemsLimit(int itemsLimit) {
		this.itemsLimit = itemsLimit;
	}
}
