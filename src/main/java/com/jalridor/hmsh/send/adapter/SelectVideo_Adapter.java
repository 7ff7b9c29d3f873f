/*
 * Fills a grid of square video cells, each showing a thumbnail, the display name, duration and
 * size, and a single-choice mark. Thumbnails are made on first bind with ThumbnailUtils at
 * MICRO_KIND and cached by position in maps for the adapter's life. The chosen cell is the static
 * SelectVideoActivity.location; tapping a cell's mark unmarks the old on-screen cell through
 * updateVideoStatus, stores the new position and marks the tapped one, and a second tap on the
 * chosen cell changes nothing.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.send.SelectVideoActivity;
import com.jalridor.hmsh.send.bean.VideoBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择视频 适配器
 *
 */
@SuppressLint("UseSparseArrays")
public class SelectVideo_Adapter extends BaseAdapter {

	public static int horizentalNum = 3;
	private Context context;
	private GridView gridView;

	private int itemWidth;// 条目宽高相等
	private LinearLayout.LayoutParams itemLayoutParams;// 设置条目宽高的布局参数

	private Bitmap bitmap;
	private ArrayList<VideoBean> videos;
	/**
	 * Keyed by adapter position, not by video, so cached thumbnails stay tied to positions if
	 * videos changes; a null thumbnail looks the same as a missing one and is regenerated on each
	 * bind.
	 */
	private HashMap<Integer, Bitmap> maps;

	public SelectVideo_Adapter(Context context, GridView Vp_Gridview,
			ArrayList<VideoBean> mVideoPaths, int windowWidth) {
		super();
		this.context = context;
		this.videos = mVideoPaths;
		this.gridView = Vp_Gridview;

		maps = new HashMap<Integer, Bitmap>();

		setItemWidth(windowWidth);
	}

	// 设置条目宽高相等，即正方形
	public void setItemWidth(int windowWidth) {
		// Integer division sets the square side, e.g. 1080 / 3 = 360 px, while 1000 / 3 = 333
		// drops the remainder.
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
			vh.iv2 = (ImageView) vh.ll.findViewById(R.id.iv2);
			vh.tv_displayname = (TextView) vh.ll.findViewById(R.id.tv_displayname);
			vh.tv_msg = (TextView) vh.ll.findViewById(R.id.tv_msg);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Applied to each bound cell, new or recycled, so every cell takes the current itemWidth
		// after setItemWidth.
		vh.ll.setLayoutParams(itemLayoutParams);

		bitmap = maps.get(position);
		if (bitmap == null) {
			bitmap = ThumbnailUtils.createVideoThumbnail(videos.get(position).getPath(),
					MediaStore.Images.Thumbnails.MICRO_KIND);

			maps.put(position, bitmap);
		}

		// 选择
		final ImageView iv = vh.iv2;
		iv.setImageResource(SelectVideoActivity.location == position ? R.drawable.selected
				: R.drawable.un_selected);
		// A new listener per bind captures this position, so a recycled cell never reports its
		// previous position.
		vh.iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SelectVideoActivity.location != position) {
					// -1 means nothing is chosen yet, so there is no old mark to clear.
					if (SelectVideoActivity.location != -1) {
						updateVideoStatus(SelectVideoActivity.location);
					}
					SelectVideoActivity.location = position;
					iv.setImageResource(R.drawable.selected);
				}
			}
		});

		// 设置控件效果
		vh.iv.setImageBitmap(bitmap);
		vh.tv_displayname.setText(videos.get(position).getDisplayName() + "-");

		// Truncates to whole units, e.g. 65500 / 1000 gives "65s".
		String duration = videos.get(position).getDuration() / 1000 + "s";
		// A size of 5,500,000 gives 5,500,000 / 1024 / 1024 = 5, shown as "5MB"; anything under
		// 1,048,576 shows "0MB".
		String size = videos.get(position).getSize() / 1024 / 1024 + "MB";
		vh.tv_msg.setText(duration + "/" + size);
		return convertView;

	}

	/**
	 * Only the on-screen child is unmarked; an off-screen cell picks up the unselected mark from
	 * location when getView binds it again.
	 */
	public void updateVideoStatus(int index) {
		final int vis = gridView.getFirstVisiblePosition();
		View view = gridView.getChildAt(index - vis);

		if (view != null) {
			ImageView iv2 = (ImageView) view.findViewById(R.id.iv2);

			if (iv2 != null) {
				iv2.setImageResource(R.drawable.un_selected);
			}
		}
	}

	class ViewHolder {
		private RelativeLayout ll;
		public ImageView iv, iv2;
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
