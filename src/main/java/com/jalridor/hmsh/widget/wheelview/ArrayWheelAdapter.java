/*
 * Gives the wheel one row per array element, as the element itself when it is a CharSequence and
 * as String.valueOf otherwise, so a null element shows as null.
 */
package com.jalridor.hmsh.widget.wheelview;

import android.content.Context;

/**
 * <数组滚轮适配器>
 * Shows the items of an array, each by its toString.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
