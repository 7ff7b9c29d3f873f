/*
 * Adapts a list of friend requests to a ListView, one two-line platform row per request, showing
 * the sender's name above the request note.
 */
package com.jalridor.hmsh;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.hmsh.model.FriendRequestListResult;

import java.util.ArrayList;

/**
 * Friend requests as plain rows: the name and the note of each.
 */
public class FriendsRequestAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * The list is kept by reference, not copied, so the owner's later changes show once it calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<FriendRequestListResult.Entity_msg> list;

	public FriendsRequestAdapter(Activity activity, ArrayList<FriendRequestListResult.Entity_msg> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id does not follow its request when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled. A row is inflated only when there is none to reuse, and both
			// texts are set every time, so no old request shows through.
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		FriendRequestListResult.Entity_msg msg = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(msg.userName);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(msg.contentHtml);
		return convertView;
	}
}
