/*
 * Shows location candidates in a list, where each row is either a loading placeholder or a
 * name-and-address row. When the first row's name equals the saved-location string it is treated
 * as the saved entry and gets a pin icon. Rows flagged spec show the GPS-location label, an arrow
 * and a label icon instead of their own name. getCount also marks a selected row, the first that
 * is not the saved entry, and updateListView swaps the list and triggers a redraw.
 */
package com.jalridor.hmsh.myaddress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.model.GaodePositionListItem;

import java.util.ArrayList;

public class LocationAdapter extends ArrayAdapter<GaodePositionListItem> {
	ArrayList<GaodePositionListItem> list;
	LayoutInflater inflater;
	Context context;
	/**
	 * Read once in the constructor: saved_str is matched against row names to find the saved
	 * entry, and gps_str replaces the title of spec rows.
	 */
	private String saved_str, gps_str;

	public LocationAdapter(Context context,
			ArrayList<GaodePositionListItem> list) {
		super(context, R.layout.dianping_position_item, list);
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		saved_str = context.getString(R.string.saved_location);
		gps_str = context.getString(R.string.gps_location);
	}

	/**
	 * Only this field is replaced; getCount, getItem and getView all read it rather than the list
	 * held by the ArrayAdapter superclass.
	 */
	public void updateListView(ArrayList<GaodePositionListItem> businesses_temp) {
		this.list = businesses_temp;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows, so getView is asked for none.
		if (list == null || list.size() == 0) {
			return 0;
		}
		// 选中第一个非已保存地址的条目
		if (list.size() > 1) {
			// Runs only for two or more rows, so a single row is never marked. Names [saved, A, B]
			// mark A; [A, B] also mark A. select is set on every getCount call and is not cleared
			// here.
			if (saved_str.equals(list.get(0).name)) {
				list.get(1).select = true;
			} else {
				list.get(0).select = true;
			}
		}
		return list.size();
	}

	@Override
	public GaodePositionListItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Positions past the current list return null rather than throwing.
		if (position >= list.size()) {
			return null;
		}
		GaodePositionListItem business = list.get(position);
		// Load rows get the loading layout and skip all text and icon binding.
		if (business.load) {
			view = inflater.inflate(R.layout.load_data, parent, false);
		} else {
			// A fresh view is inflated for every row; the recycled view passed in is not reused.
			view = inflater.inflate(R.layout.dianping_position_item, parent,
					false);
			TextView textView_title = (TextView) view
					.findViewById(R.id.textView_title);
			TextView textView_title2 = (TextView) view
					.findViewById(R.id.textView_title2);
			ImageView imageView_arrow = (ImageView) view
					.findViewById(R.id.imageView_arrow);
			ImageView imageView_dingwei = (ImageView) view
					.findViewById(R.id.iv_dingwei);
			textView_title.setText(business.name);
			textView_title2.setText(business.address);
			// Spec rows hide the second line, leaving only the title.
			if (business.spec) {
				textView_title2.setVisibility(View.GONE);
			} else {
				textView_title2.setVisibility(View.VISIBLE);
			}
			if (list != null) {
				// A saved location in row 0 gets the pin; the located row (spec) is the GPS row.
				if (saved_str.equals(list.get(0).name)) {
					// Row 0 keeps its name and gets the pin icon; non-spec rows after it keep the
					// layout's default icon and arrow visibility.
					if (position == 0) {
						imageView_dingwei.setImageResource(R.drawable.datouzhen);
					} else if (business.spec) {
						textView_title.setText(gps_str);
						imageView_arrow.setVisibility(View.VISIBLE);
						imageView_dingwei.setImageResource(R.drawable.label);
					}
				} else {
					// With no saved entry first, only spec rows are changed.
					if (business.spec) {
						textView_title.setText(gps_str);
						imageView_arrow.setVisibility(View.VISIBLE);
						imageView_dingwei.setImageResource(R.drawable.label);
					}
				}
			}
		}
		return view;
	}

}
