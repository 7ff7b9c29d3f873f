/*
 * Binds a horizontal list of pictures, each with a selected or unselected mark drawn from
 * ImageBean.isSelected, loading the picture from a file URI through Universal Image Loader set up
 * in the constructor with the same cache and decoding options as the picture strip.
 * updateSelectedStatus flips the mark on an on-screen row and keeps the static
 * SelectTargetActivity.uris collection in step by adding or removing that image's URI. It does not
 * change isSelected, so a later getView redraws from whatever the bean holds.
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
import com.jalridor.hmsh.send.SelectTargetActivity;
import com.jalridor.hmsh.send.bean.ImageBean;

import java.util.ArrayList;

/**
 * 选择通信对象
 * 
 */
public class SeclectTarget_Adapter extends BaseAdapter {

	private Context context;
	private ArrayList<ImageBean> images;
	private DisplayImageOptions options;
	private ImageLoaderConfiguration configuration;
	private ImageLoader imageLoader;

	private HorizontalListView listView;

	public SeclectTarget_Adapter(Context context,
			ArrayList<ImageBean> images, HorizontalListView listView) {
		super();
		this.context = context;
		this.images = images;
		this.listView = listView;

		// 20 * 1024 * 1024 bytes gives a 20,971,520-byte memory cache.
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
			convertView = View.inflate(context, R.layout.send_item, null);
			vh.iv = (ImageView) convertView.findViewById(R.id.iv);
			vh.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The mark is set on every bind, selected or not, so a recycled row never keeps the
		// previous item's mark; entries must be non-null since isSelected is called on each.
		if (images.get(position).isSelected()) {
			vh.iv2.setImageResource(R.drawable.selected);
		} else {
			vh.iv2.setImageResource(R.drawable.un_selected);
		}

		dowmLoad(vh.iv, "file:///" + images.get(position).getImageUri());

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
		ImageView iv, iv2;
	}

	public void dowmLoad(final ImageView iv, String path) {
		imageLoader.displayImage(path, iv, options, null, null);
	}

	public void updateSelectedStatus(int position, boolean selected) {
		final int vis = listView.getFirstVisiblePosition();
		// Position minus first visible position gives the child index; e.g. first visible 2 and
		// position 5 give child 3.
		View view = listView.getChildAt(position - vis);

		ImageView iv2 = null; // 需要显示/隐藏的控件

		// 由于position位置不可见的控件获取的时候为空，要判空
		if (view != null) {
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			iv2 = (ImageView) view.findViewById(R.id.iv2);
		}

		// The mark and the uris change together only inside this check, so a position with no
		// on-screen child leaves SelectTargetActivity.uris untouched.
		if (iv2 != null) {
			if (selected) { // 选中
				iv2.setImageResource(R.drawable.selected);
				SelectTargetActivity.uris.add(images.get(position)
						.getImageUri());
			} else { // 取消选中
				iv2.setImageResource(R.drawable.un_selected);
				SelectTargetActivity.uris.remove(images.get(position)
						.getImageUri());
			}
		}
	}

}
