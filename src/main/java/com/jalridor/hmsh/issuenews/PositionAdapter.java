/*
 * Adapts a list of position items for a list view. Items marked load show a loading row. Other
 * items show their name and address, hide the address when spec is set, and show an arrow when
 * select is set. The adapter's own list reference replaces the array passed to ArrayAdapter for
 * counting and binding.
 */
package com.jalridor.hmsh.issuenews;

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

public class PositionAdapter extends ArrayAdapter<GaodePositionListItem> {

	LayoutInflater inflater;

	ArrayList<GaodePositionListItem> list;

	Context context;

	public PositionAdapter(Context goodshopActivity, ArrayList<GaodePositionListItem> list) {
		super(goodshopActivity, R.layout.dianping_position_item, list);
		this.inflater = LayoutInflater.from(goodshopActivity);
		this.list = list;
		context = goodshopActivity;
	}
	/**
	 * Swaps the reference that getCount, getItem and getView read. The array passed to super is not
	 * updated.
	 */
	public void updateListView(ArrayList<GaodePositionListItem> businesses_temp){
		list=businesses_temp;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// list must be non-null; a null list throws here.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		GaodePositionListItem business = list.get(position);

		View view = null;

		if (business.load) {
			// The loading row is inflated without any data bound to it.
			view = inflater.inflate(R.layout.load_data, parent, false);
		} else {

			view = inflater.inflate(R.layout.dianping_position_item, parent, false);

			TextView textView_title = (TextView) view
					.findViewById(R.id.textView_title);
			TextView textView_title2 = (TextView) view
					.findViewById(R.id.textView_title2);
			ImageView imageView_arrow = (ImageView) view
					.findViewById(R.id.imageView_arrow);
			textView_title.setText(business.name);
			textView_title2.setText(business.address);
			if(business.spec){
				textView_title2.setVisibility(View.GONE);
			}else{
				textView_title2.setVisibility(View.VISIBLE);
			}
			if(business.select){
				imageView_arrow.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the arrow's space, so rows with and without a
				// selection stay the same width.
				imageView_arrow.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

}
