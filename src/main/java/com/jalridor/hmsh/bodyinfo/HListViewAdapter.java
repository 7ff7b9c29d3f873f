package com.jalridor.hmsh.bodyinfo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalridor.hmsh.common.ImageLoaderFactory;

import java.util.List;

/**
 * The pictures of a profile, one square each, in the sideways strip of the profile page.
 */
public class HListViewAdapter extends BaseAdapter {

	private Activity activity;
	private List<String> images;

	/**
	 * @param images  the addresses of the pictures
	 * @param id_user the user whose pictures they are
	 */
	public HListViewAdapter(Activity activity, List<String> images, String id_user) {
		this.activity = activity;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			int size = (int) (70 * activity.getResources().getDisplayMetrics().density);
			imageView = new ImageView(activity);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(size / 14, size / 14, size / 14, size / 14);
		}
		ImageLoaderFactory.getImageLoader(activity).displayImage(images.get(position), imageView);
		return imageView;
	}
}
