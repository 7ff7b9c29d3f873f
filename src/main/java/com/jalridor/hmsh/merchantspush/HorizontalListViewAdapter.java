/*
 * Fills a sideways strip with the goods related to one feed item, one cell per entry of the list
 * handed to the constructor. The adapter keeps that list itself rather than a copy, so its count
 * and cells follow whatever the list holds when the strip asks. Position also serves as the item
 * id.
 */
package com.jalridor.hmsh.merchantspush;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.common.ImageLoaderFactory;
import com.jalridor.hmsh.model.GetNewsFeedResult;

import java.util.ArrayList;

/**
 * The goods related to a merchant post: picture, name and price of each.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<GetNewsFeedResult.Item.RelateItem> relates;

	public HorizontalListViewAdapter(Activity activity, ArrayList<GetNewsFeedResult.Item.RelateItem> relates) {
		this.activity = activity;
		this.relates = relates;
	}

	@Override
	public int getCount() {
		// The list must not be null: getCount and getView read it without a check.
		return relates.size();
	}

	@Override
	public Object getItem(int position) {
		return relates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A cell is inflated only when no recycled one is offered.
			convertView = activity.getLayoutInflater().inflate(R.layout.horizontal_list_view_adapter_item, parent, false);
		}
		GetNewsFeedResult.Item.RelateItem relate = relates.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.horizontal_list_view_adapter_image);
		// The picture, name and price are set again on every call, recycled cells included, so a
		// reused cell never keeps the goods it showed before.
		ImageLoaderFactory.getImageLoader(activity).displayImage(relate.goods_logo_url, image);
		((TextView) convertView.findViewById(R.id.horizontal_list_view_adapter_name)).setText(relate.goods_name);
		((TextView) convertView.findViewById(R.id.horizontal_list_view_adapter_price)).setText(relate.shop_price);
		return convertView;
	}
}
