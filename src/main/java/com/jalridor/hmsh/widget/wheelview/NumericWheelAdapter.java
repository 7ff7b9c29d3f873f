package com.jalridor.hmsh.widget.wheelview;

import android.content.Context;

/**
 * <数字滚轮适配器>
 * The whole numbers from minValue to maxValue, each followed by the text type (such as 年).
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String textType = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * @param textType 数字后面的单位
	 */
	public void setTextType(String textType) {
		this.textType = textType == null ? "" : textType;
		notifyDataChangedEvent();
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return (minValue + index) + textType;
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
