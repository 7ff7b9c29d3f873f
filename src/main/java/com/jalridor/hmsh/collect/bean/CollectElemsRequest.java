/*
 * Holds a string collect_id and three int paging values (a lower item index, an upper item index
 * and an item limit) as public fields with plain accessors.
 */
package com.jalridor.hmsh.collect.bean;

public class CollectElemsRequest {
    public String collect_id;
    /**
     * The three ints default to 0 when never set, so an unset request carries zero bounds and a
     * zero limit.
     */
    public int itemsIndexMin;
    public int itemsIndexMax;
    public int itemsLimit;

    public String getCollect_id() {
        return collect_id;
    }

    public void setCollect_id(String collect_id) {
        this.collect_id = collect_id;
    }

    public int getItemsIndexMin() {
        return itemsIndexMin;
    }

    public void setItemsIndexMin(int itemsIndexMin) {
        this.itemsIndexMin = itemsIndexMin;
    }

    public int getItemsIndexMax() {
        return itemsIndexMax;
    }

    public void setItemsIndexMax(int itemsIndexMax) {
        this.itemsIndexMax = itemsIndexMax;
    }

    public int getItemsLimit() {
        return itemsLimit;
    }

    public void setItemsLimit(int itemsLimit) {
        this.itemsLimit = itemsLimit;
    }
}
