/*
 * Turns each index into a centred, single-line TextView whose text comes from the subclass's
 * getItemText, reusing the view WheelView hands back when it is a TextView. Style is reapplied on
 * every call, so setTextColor and setTextSize reach reused views the next time they are fetched.
 * Subclasses call notifyDataChangedEvent so that registered wheels drop their cached views and
 * measure again.
 */
package com.jalridor.hmsh.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * <滚轮文字适配器>
 * Shows each item of a WheelView as one centred line of text; subclasses give the text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	private int textColor = Color.rgb(91, 91, 91);
	private int textSize = 17;
	/**
	 * Filled by WheelView.setViewAdapter and emptied again when that wheel takes another adapter.
	 */
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 返回项目的文字
	 */
	public abstract CharSequence getItemText(int index);

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * @param textSize 文字大小, in sp
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine(true);
		// 8 dp above and below the text, in pixels: at density 2 that is 16.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
	}

	private TextView getTextView(View convertView) {
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Null outside the items; WheelView skips null views when drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = getTextView(convertView);
		configureTextView(view);
		CharSequence text = getItemText(index);
		// A null text shows as an empty row.
		view.setText(text == null ? "" : text);
		return view;
	}

	/**
	 * Blank rows that WheelView shows beyond the ends of a wheel that is not cyclic.
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		configureTextView(view);
		view.setText("");
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Tells the wheels showing this adapter that its items changed.
	 */
	protected void notifyDataChangedEvent() {
		for (DataSetObserver observer : observers) {
			observer.onChanged();
		}
	}
}
