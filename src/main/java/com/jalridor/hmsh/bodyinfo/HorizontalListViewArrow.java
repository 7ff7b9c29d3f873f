package com.jalridor.hmsh.bodyinfo;

import android.content.Context;
import android.util.AttributeSet;

import com.jalridor.hmsh.contactgroup.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sideways list moved one row at a time by arrows beside it. It tells its OnScrollListeners
 * which ends are reached, so that only the arrows that can move it are shown.
 */
public class HorizontalListViewArrow extends HorizontalListView {

	/** Codes handed to reachToResult. */
	public static final int AT_START = 10010, AT_END = 10011, IN_MIDDLE = 10012, ALL_SHOWN = 10013;

	private final List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();
	private int lastResult;

	public HorizontalListViewArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addOnScrollListener(OnScrollListener listener) {
		scrollListeners.add(listener);
	}

	/**
	 * Moves the rows one row to the right, bringing an earlier row in.
	 */
	public void toRight() {
		smoothScrollBy(-rowWidth());
	}

	/**
	 * Moves the rows one row to the left, bringing a later row in.
	 */
	public void toLeft() {
		smoothScrollBy(rowWidth());
	}

	private int rowWidth() {
		return getChildCount() > 0 ? getChildAt(0).getWidth() : getWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		boolean atStart = mMinScrollX != Integer.MIN_VALUE && mScrollX <= mMinScrollX;
		boolean atEnd = mMaxScrollX != Integer.MAX_VALUE && mScrollX >= mMaxScrollX;
		int result = atStart && atEnd ? ALL_SHOWN : atStart ? AT_START : atEnd ? AT_END : IN_MIDDLE;
		if (result != lastResult && mAdapter != null) {
			lastResult = result;
			for (OnScrollListener listener : scrollListeners) {
				listener.reachToResult(result);
			}
		}
	}

	public interface OnScrollListener {
		/**
		 * @param param AT_START, AT_END, IN_MIDDLE or ALL_SHOWN
		 */
		void reachToResult(int param);
	}
}
