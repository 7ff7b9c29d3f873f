/*
 * Feeds a horizontal strip of picture thumbnails in which a null entry shows an add placeholder
 * and the entry at DealPictureActivity.oldPosition carries a visible frame overlay. The
 * constructor initialises the shared Universal Image Loader instance with a 20 MB memory cache and
 * per-image options (memory cache only, RGB_565, EXIF-aware), and getView loads each non-null
 * picture through it from a file URI. updateStatus moves the frame on the on-screen children
 * directly and records the new position in the static field, so rows bound later by getView agree
 * with it.
 */
package com.jalridor.hmsh.send.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.contactgroup.HorizontalListView;
import com.jalridor.hmsh.send.DealPictureActivity;
import com.jalridor.hmsh.send.bean.ImageBean;

import java.util.ArrayList;

public class DealPicture_adapter extends BaseAdapter {

	private Context context;
	private ArrayList<ImageBean> images;

	private HorizontalListView listView;
	private ImageLoaderConfiguration configuration;

	private DisplayImageOptions options;
	/**
	 * Static, so every adapter instance reassigns and shares the same ImageLoader singleton.
	 */
	public static ImageLoader imageLoader;

	public DealPicture_adapter(Context context, ArrayList<ImageBean> images,
			HorizontalListView deal_list) {
		this.context = context;
		this.images = images;
		this.listView = deal_list;

		configuration = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheSize(20 * 1024 * 1024).build();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image) // 设置图片下载期间显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(false) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片以如何的编码方式显示
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片的解码类型
				.build(); // 创建配置过得DisplayImageOption对象

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.deal_picture_item,
					null);

			vh.iv = (ImageView) convertView.findViewById(R.id.iv);
			vh.iv_frame = (ImageView) convertView.findViewById(R.id.iv_frame);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Both branches are needed because convertView is recycled: a reused row can still show
		// the frame from the position it held before.
		if (DealPictureActivity.oldPosition == position) {
			vh.iv_frame.setVisibility(View.VISIBLE);
		} else {
			vh.iv_frame.setVisibility(View.INVISIBLE);
		}

		// A null slot stands for the add button and loads nothing.
		if (images.get(position) == null) {
			vh.iv.setImageResource(R.drawable.add_img);
		} else {
			dowmLoad(vh.iv, "file:///" + images.get(position).getImageUri());
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView iv, iv_frame;
	}

	public void dowmLoad(final ImageView iv, String path) {
		imageLoader.displayImage(path, iv, options, null, null);
	}

	/**
	 * Child index is adapter position minus first visible position, e.g. first visible 4 and
	 * position 6 give child 2; positions off screen give null and are skipped, and getView applies
	 * the frame when they scroll back in.
	 */
	public void updateStatus(int oldPosition,  final int position) {
		final int vis = listView.getFirstVisiblePosition();
		// Stored before the views are touched, so any later bind reads the new position.
		DealPictureActivity.oldPosition = position;
		View view_old = listView.getChildAt(oldPosition - vis);
		View view_new = listView.getChildAt(position - vis);

		if (view_old != null) {
			ImageView iv_old = (ImageView) view_old
					.findViewById(R.id.iv_frame);

			iv_old.setVisibility(View.INVISIBLE);
		} 
		
		if (view_new != null) {
			ImageView iv_new = (ImageView) view_new
					.findViewById(R.id.iv_frame);

			iv_new.setVisibility(View.VISIBLE);
		} 
	}
	

}
