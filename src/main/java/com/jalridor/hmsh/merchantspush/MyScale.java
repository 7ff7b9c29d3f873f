/*
 * Holds a width and height pair; the constructor leaves imageView null until it is assigned.
 */
package com.jalridor.hmsh.merchantspush;

import android.widget.ImageView;

public class MyScale {
    public ImageView imageView;
    public int width;
    public int height;

    public MyScale(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
