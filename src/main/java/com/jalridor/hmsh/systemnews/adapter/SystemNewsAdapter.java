/*
 * Backs a list view with a list of SystemResponse.Item, reusing convertView rows. Each getView
 * call binds the notice's message, its relative time and its read state.
 */
package com.jalridor.hmsh.systemnews.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.systemnews.bean.SystemResponse;

import java.util.List;

/**
 * The system notices: text and time of each, with a mark and bold text until it is read.
 */
public class SystemNewsAdapter extends BaseAdapter {

	private Activity activity;
	private List<SystemResponse.Item> items;

	public SystemNewsAdapter(Activity activity, List<SystemResponse.Item> items) {
		this.activity = activity;
		// Keeps the caller's list itself, so later changes to it appear once the adapter is
		// notified.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the notice's own id rather than its position.
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.system_news_adapter_item, parent, false);
		}
		SystemResponse.Item item = items.get(position);
		TextView message = (TextView) convertView.findViewById(R.id.system_news_adapter_message);
		message.setText(item.xmpp_msg);
		// The typeface is set in both branches because a recycled row may still carry the bold
		// text of an earlier unread notice.
		message.setTypeface(null, item.isread ? Typeface.NORMAL : Typeface.BOLD);
		((TextView) convertView.findViewById(R.id.system_news_adapter_time))
				.setText(item.enterdate == null ? "" : AndroidMethod.getTimeStr(activity, item.enterdate));
		// INVISIBLE rather than GONE keeps the mark's space, so read and unread rows lay out
		// alike.
		convertView.findViewById(R.id.system_news_adapter_unread).setVisibility(item.isread ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}
}
