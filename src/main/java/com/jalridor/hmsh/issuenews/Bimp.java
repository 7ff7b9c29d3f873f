package com.jalridor.hmsh.issuenews;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for a new post: drr holds their paths, bmp the pictures decoded from the
 * first max of them.
 */
public class Bimp {

	public static int max = 0;
	public static boolean act_bool = true;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static ArrayList<String> drr = new ArrayList<String>();

	/**
	 * Empties the picked pictures before a new post.
	 */
	public static void reSet() {
		max = 0;
		act_bool = true;
		bmp.clear();
		drr.clear();
	}

	/**
	 * Decodes the picture at path, halved until neither side is above 1000 pixels.
	 */
	public static Bitmap revisionPic(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		while ((options.outWidth / sample) > 1000 || (options.outHeight / sample) > 1000) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
