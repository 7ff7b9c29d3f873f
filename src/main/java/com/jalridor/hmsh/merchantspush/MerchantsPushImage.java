/*
 * Groups an ImageView with its image URL and the container's width and height. The four-argument
 * constructor sets all of these public fields.
 */
package com.jalridor.hmsh.merchantspush;

import android.widget.ImageView;

public class MerchantsPushImage {
    public ImageView imageView;
    public String url;
    public int containerWidth;
    public int containerHeight;

    public MerchantsPushImage(ImageView imageView, String url, int containerWidth, int containerHeight) {
        this.imageView = imageView;
        this.url = url;
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
    }
}
