/*
 * Stand-in for an image-loader demo module (com.xiawenquan.demo.image) that no registry serves:
 * displayImage loads an image URL into an ImageView, handed on to universal-image-loader as the
 * app's ImageLoaderFactory sets it up.
 */
package com.xiawenquan.demo.image;

import android.content.Context;
import android.widget.ImageView;

import com.jalridor.hmsh.common.ImageLoaderFactory;

public class ImageLoader {
	private final Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void displayImage(String url, ImageView imageView) {
		ImageLoaderFactory.getImageLoader(context).displayImage(url, imageView);
	}
}
