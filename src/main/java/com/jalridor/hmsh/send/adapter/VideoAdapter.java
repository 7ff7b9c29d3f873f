/*
 * Fills a grid of square video cells showing a thumbnail, display name and a "duration/size" line,
 * with no selection. Thumbnails are made with ThumbnailUtils at MICRO_KIND on the first bind of a
 * position and cached in maps so scrolling back reuses them; cell size comes from setItemWidth,
 * which the constructor calls.
 */
package com.jalridor.hmsh.send.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.send.bean.VideoBean;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoAdapter extends BaseAdapter {

	/**
	 * Static, so a change reaches every instance, but only at its next setItemWidth call.
	 */
	public static int horizentalNum = 3;
	private Context context;

	private int itemWidth;// 条目宽高相等
	private LinearLayout.LayoutParams itemLayoutParams;// 设置条目宽高的布局参数

	/**
	 * Only a scratch slot for the current bind; the lasting copy is in maps.
	 */
	private Bitmap bitmap;
	private ArrayList<VideoBean> videos;
	private HashMap<Integer, Bitmap> maps;

	public VideoAdapter(Context context, ArrayList<VideoBean> mVideoPaths,
			int windowWidth) {
		super();
		this.context = context;
		this.videos = mVideoPaths;
		maps = new HashMap<Integer, Bitmap>();
		setItemWidth(windowWidth);
	}

	// 设置条目宽高相等，即正方形
	public void setItemWidth(int windowWidth) {
		// e.g. a 720 px window gives 240 px square cells.
		itemWidth = windowWidth / horizentalNum;
		itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_include, null);

			vh = new ViewHolder();
			vh.ll = (RelativeLayout) convertView.findViewById(R.id.ll);
			vh.iv = (ImageView) vh.ll.findViewById(R.id.iv);
			vh.tv_displayname = (TextView) vh.ll.findViewById(R.id.tv_displayname);
			vh.tv_msg = (TextView) vh.ll.findViewById(R.id.tv_msg);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.ll.setLayoutParams(itemLayoutParams);

		// Keyed by position; a null result, whether never made or a failed thumbnail, triggers a
		// fresh ThumbnailUtils call.
		bitmap = maps.get(position);
		if (bitmap == null) {
			bitmap = ThumbnailUtils.createVideoThumbnail(videos.get(position).getPath(),
					MediaStore.Images.Thumbnails.MICRO_KIND);

			maps.put(position, bitmap);
		}

		// 设置控件效果
		vh.iv.setImageBitmap(bitmap);
		vh.tv_displayname.setText(videos.get(position).getDisplayName() + "-");

		String duration = videos.get(position).getDuration() / 1000 + "s";
		// Integer division: 3,145,728 / 1024 / 1024 = 3, so "3MB"; files under 1 MB show "0MB".
		String size = videos.get(position).getSize() / 1024 / 1024 + "MB";
		vh.tv_msg.setText(duration + "/" + size);
		return convertView;

	}

	class ViewHolder {
		private RelativeLayout ll;
		public ImageView iv;
		public TextView tv_displayname, tv_msg;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
