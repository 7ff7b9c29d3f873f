/*
 * Adapts a list of strings to simple_list_item_1 rows, one text row per string. The list is held
 * by reference, so changes to it show once notifyDataSetChanged is called. Recycled rows are
 * reused and only their text is replaced.
 */
package com.jalridor.hmsh.issuenews;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of plain text under the compose header of a new post; a null list gives no rows.
 */
public class TempAdapter extends BaseAdapter {

	private Activity activity;
	private List<String> list;

	public TempAdapter(Activity activity, List<String> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a row.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false gives the row the parent's layout params without attaching
			// it, which the ListView does itself.
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position));
		return convertView;
	}
}
