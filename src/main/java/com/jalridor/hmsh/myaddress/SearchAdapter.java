/*
 * Binds two parallel string lists to rows of a search result list: position i shows listNames[i]
 * as the name and listDistricts[i] as the district. Row views are recycled, with a holder stored
 * in the view tag so the two text views are looked up only once per view.
 */
package com.jalridor.hmsh.myaddress;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.hmsh.R;

import java.util.List;

/** 搜索地址适配器 */
public class SearchAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The count comes from listNames alone, so listDistricts must be at least as long or getView
	 * throws IndexOutOfBoundsException.
	 */
	private List<String> listNames, listDistricts;

	public SearchAdapter(Context context, List<String> listNames,
			List<String> listDistricts) {
		this.context = context;
		this.listNames = listNames;
		this.listDistricts = listDistricts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated and its holder built only when there is no view to recycle.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.search_item, null);
			vh = new ViewHolder();
			vh.nameTextview = (TextView) convertView
					.findViewById(R.id.name_textView);
			vh.districtTextview = (TextView) convertView
					.findViewById(R.id.district_textView);
			convertView.setTag(vh);
		} else {
			// A recycled view carries the holder set when it was first inflated.
			vh = (ViewHolder) convertView.getTag();
		}
		vh.nameTextview.setText(listNames.get(position));
		vh.districtTextview.setText(listDistricts.get(position));
		return convertView;
	}

	@Override
	public int getCount() {
		// Both branches return listNames.size(), so an empty list gives 0 the same way.
		return listNames.size() == 0 ? 0 : listNames.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers map a clicked position back to their own lists, as
		// SearchLocationActivity does.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView nameTextview, districtTextview;
	}

}
