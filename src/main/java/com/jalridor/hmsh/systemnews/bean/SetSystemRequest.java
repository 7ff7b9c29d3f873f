/*
 * Request body listing message ids, each paired with the read flag to apply.
 */
package com.jalridor.hmsh.systemnews.bean;

import java.util.ArrayList;
import java.util.List;

public class SetSystemRequest {
    public List<Item> items = new ArrayList<Item>();

    public static class Item{
    public int id ;
    public boolean isread;
}

}
