package com.jalridor.hmsh.personinfo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.common.ImageLoaderFactory;
import com.jalridor.hmsh.inter_face.ClickViewListener;
import com.jalridor.hmsh.setup.SetupFragment;

import java.util.ArrayList;

/**
 * Shows groups of rows, each group under its title. Every row view carries its MyObject as tag
 * and is handed to the screen's ClickViewListener, which gives it its click.
 */
public class PersonInfoBasicAdapter extends BaseAdapter {

	/** The "Me" page, whose draft count the Drafts row shows. */
	public static SetupFragment setupFragmentListener;

	private Activity activity;
	private ArrayList<PersonInfoGroupItem> groups;
	private ClickViewListener listItemOnclickListener;

	public PersonInfoBasicAdapter(Activity activity, ArrayList<PersonInfoGroupItem> groups) {
		this.activity = activity;
		this.groups = groups;
	}

	public void setListItemOnclickListener(ClickViewListener listener) {
		this.listItemOnclickListener = listener;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (PersonInfoGroupItem group : groups) {
			count += group.al.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return find(position).item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row at position, with its group and its place in the group.
	 */
	private MyObject find(int position) {
		for (PersonInfoGroupItem group : groups) {
			if (position < group.al.size()) {
				MyObject object = new MyObject();
				object.group = group;
				object.item = group.al.get(position);
				object.first = position == 0;
				object.last = position == group.al.size() - 1;
				return object;
			}
			position -= group.al.size();
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.person_info_basic_adapter_item, parent, false);
		}
		MyObject object = find(position);
		PersonInfoGroupItem group = object.group;
		PersonInfoGroupItem.Item item = object.item;

		TextView title = (TextView) convertView.findViewById(R.id.person_info_group_title);
		title.setVisibility(object.first && group.showGroupTitle ? View.VISIBLE : View.GONE);
		title.setText(group.groupName);
		convertView.findViewById(R.id.person_info_group_line)
				.setVisibility(object.first && group.showGroupLine ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.person_info_bottom_button)
				.setVisibility(object.last && group.showBottomButton ? View.VISIBLE : View.GONE);

		View row = convertView.findViewById(R.id.person_info_row);
		((TextView) row.findViewById(R.id.person_info_item_name)).setText(item.itemName);
		StringBuilder sub = new StringBuilder();
		for (String value : item.alSub) {
			if (value != null) {
				sub.append(sub.length() > 0 ? "\n" : "").append(value);
			}
		}
		if (setupFragmentListener != null && setupFragmentListener.draftNum > 0
				&& item.itemName.equals(activity.getString(R.string.Drafts))) {
			sub = new StringBuilder(String.valueOf(setupFragmentListener.draftNum));
		}
		((TextView) row.findViewById(R.id.person_info_item_sub)).setText(sub);
		ImageView icon = (ImageView) row.findViewById(R.id.person_info_item_icon);
		if (item.icon != null && item.icon.length() > 0) {
			icon.setVisibility(View.VISIBLE);
			ImageLoaderFactory.getImageLoader(activity).displayImage(item.icon, icon);
		} else {
			icon.setVisibility(View.GONE);
		}
		object.pic_view = icon;
		row.setTag(object);
		if (listItemOnclickListener != null) {
			listItemOnclickListener.onViewClick(row);
		}
		return convertView;
	}

	/**
	 * What a row view carries as its tag: the row, the picture view that shows its icon, and
	 * where the row stands in its group.
	 */
	public static class MyObject {
		public PersonInfoGroupItem.Item item;
		public ImageView pic_view;
		PersonInfoGroupItem group;
		boolean first;
		boolean last;
	}
}
