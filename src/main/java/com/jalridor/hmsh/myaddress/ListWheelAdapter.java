/*
 * Feeds a list of region entries to a wheel picker, showing each entry's region_name as its text
 * and the list size as its count.
 */
package com.jalridor.hmsh.myaddress;

import android.content.Context;

import java.util.List;

import com.jalridor.hmsh.widget.wheelview.AbstractWheelTextAdapter;

/**
 * The simple List WheelAdapter
 */
public class ListWheelAdapter extends AbstractWheelTextAdapter {

	// RegionResult.item集合
	private List<RegionResult.item> items;

	/**
	 * Constructor
	 */
	public ListWheelAdapter(Context context, List<RegionResult.item> items) {
		super(context);

		// The list is stored as given, not copied, so later changes to it show up in getItemsCount
		// and getItemText.
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Out-of-range indexes return null instead of throwing; for a list of 3, index 3 or -1
		// gives null.
		if (index >= 0 && index < items.size()) {
			RegionResult.item item = items.get(index);
			return item.region_name instanceof CharSequence ? item.region_name
					: item.region_name.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

}
