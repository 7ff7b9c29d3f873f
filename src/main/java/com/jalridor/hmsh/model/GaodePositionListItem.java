/*
 * One place-search entry: name, address, boxed coordinates, status text, three UI flags defaulting
 * to false, and an amap PoiItemDetail.
 */
package com.jalridor.hmsh.model;

import com.amap.api.services.poisearch.PoiItemDetail;

public class GaodePositionListItem {
    public String name;
    public String address;
    /**
     * Boxed Double, so latitude and lontitude may be null and unboxing them then throws.
     */
    public Double latitude;
    public Double lontitude;

    public String status;
    public String message;
    public String total;
    public boolean select = false;
    public boolean load = false;
    public boolean spec = false;
    public PoiItemDetail itemDetail;
}
