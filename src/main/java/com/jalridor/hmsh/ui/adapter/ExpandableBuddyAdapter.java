/*
 * Backs an expandable list of buddies grouped under section names: mGroups sets the order of the
 * groups and mChilds maps each name to that group's Buddy list. Group headers show the name and
 * the child count. Child rows show a buddy's name, status, time and icon, plus either an unread
 * badge or an arrow. Tapping a child opens ChatActivity with the buddy's id, icon and name and
 * copies the same extras into the shared CommonField.intent. Expanding a group collapses any other
 * expanded group.
 */
package com.jalridor.hmsh.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.model.Buddy;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class ExpandableBuddyAdapter extends BaseExpandableListAdapter {
	private static final String TAG = ExpandableBuddyAdapter.class.getSimpleName();
	private Activity mActivity;
	private List<String> mGroups;
	private Map<String, List<Buddy>> mChilds;
	/**
	 * The list view this adapter drives, used to collapse the other groups when one expands.
	 */
	private ExpandableListView mListView;
	/**
	 * Kept for callers through its getter and setter; nothing else in this class reads it.
	 */
	private int currentGroupPosition;

	public ExpandableBuddyAdapter(Activity activity, List<String> groups, Map<String, List<Buddy>> childs, ExpandableListView listView) {
		mActivity = activity;
		mGroups = groups;
		mChilds = childs;
		mListView = listView;
	}
	public int getCurrentGroupPosition() {
		return this.currentGroupPosition;
	}
	public void setCurrentGroupPosition(int currentGroupPosition) {
		this.currentGroupPosition = currentGroupPosition;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}
	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Every name in mGroups needs an entry in mChilds, because the looked-up list is used
		// without a null check.
		return mChilds.get(mGroups.get(groupPosition)).size();
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChilds.get(mGroups.get(groupPosition)).get(childPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds returns false, so ids change whenever groups or
		// children move.
		return groupPosition;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled header is cast straight to TextView, so the root view of list_section must be
		// a TextView.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) mActivity.getLayoutInflater().inflate(R.layout.list_section, null);
		}
		// The header reads the name followed by the count, such as "Family (3)" for a group of
		// three buddies.
		String childCountString = " (" + getChildrenCount(groupPosition) + ")";
		row.setText(new StringBuilder(String.valueOf((String) getGroup(groupPosition))).append(childCountString).toString());
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater mInflater = mActivity.getLayoutInflater();
			row = mInflater.inflate(R.layout.buddy_item, parent, false);
		}
		final Buddy buddy = (Buddy) getChild(groupPosition, childPosition);
		ImageView iconView = (ImageView) row.findViewById(R.id.buddyIcon);
		TextView nameView = (TextView) row.findViewById(R.id.buddyName);
		TextView lastMessageView = (TextView) row.findViewById(R.id.lastMessage);
		TextView lastMessageTime = (TextView) row.findViewById(R.id.createdAt);
		TextView badgeCountView = (TextView) row.findViewById(R.id.badgeCount);
		ImageView arrowView = (ImageView) row.findViewById(R.id.imageViewArrow);
		nameView.setText(buddy.getName());
		lastMessageView.setText(buddy.getStatusMsg());
		lastMessageTime.setText(buddy.getLastChatTime());
		// Picasso shows the placeholder drawable while the icon loads and also if loading fails.
		Picasso.with(mActivity).load(buddy.getIcon()).
			placeholder(R.drawable.contact_picture_placeholder).
			error(R.drawable.contact_picture_placeholder).
			into(iconView);
		String bubbleText = buddy.getBubbleText();
		// A null or empty bubble text shows the arrow; otherwise the badge shows the text and the
		// arrow is hidden, and both views are set on every bind so recycled rows stay correct.
		if (TextUtils.isEmpty(bubbleText)) {
			arrowView.setVisibility(View.VISIBLE);
			badgeCountView.setVisibility(View.INVISIBLE);
			
		} else {
			badgeCountView.setText(bubbleText);
			arrowView.setVisibility(View.INVISIBLE);
			badgeCountView.setVisibility(View.VISIBLE);
		}
		// Taps are handled by this row listener rather than by child selection, which
		// isChildSelectable turns off.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ChatActivity.createIntent(mActivity);
				intent.putExtra("to", buddy.getUserId());
				intent.putExtra("icon", buddy.getIcon());
				intent.putExtra("name", buddy.getName());
				intent.putExtra("flag", "1");
				// The same extras are written into the static CommonField.intent so it matches the
				// intent that is started.
				CommonField.intent.putExtra("to", buddy.getUserId());
				CommonField.intent.putExtra("icon", buddy.getIcon());
				CommonField.intent.putExtra("name", buddy.getName());
				CommonField.intent.putExtra("flag", "1");
				mActivity.startActivity(intent);
			}
		});
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		this.mListView.collapseGroup(groupPosition);
	}
	@Override
	public void onGroupExpanded(int groupPosition) {
		this.mListView.expandGroup(groupPosition);
		for (int i = 0; i < this.mGroups.size(); i++) {
			if (i != groupPosition) {
				if (this.mListView.isGroupExpanded(i)) {
					this.mListView.collapseGroup(i);
				}
			}
		}
	}

	public void setGroupC(int groupC) {
	}
	
}
