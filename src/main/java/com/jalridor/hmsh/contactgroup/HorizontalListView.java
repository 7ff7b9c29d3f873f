/*
 * Keeps a horizontal position, mScrollX, in content pixels and does the real work in onLayout.
 * Drags, flings, setSelection and data changes only change state and request a layout. onLayout
 * then applies any running scroll, adds rows on either side until the viewport is covered, and
 * clamps mScrollX to the limits learned from the first and last rows. It then moves rows fully off
 * screen into mRecycled, places the rest, and posts the next layout while the Scroller runs.
 */
package com.jalridor.hmsh.contactgroup;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its rows out side by side and scrolls sideways. Only the rows on screen are
 * children, so getChildAt counts from getFirstVisiblePosition; rows that leave the screen are
 * handed back to the adapter as convert views.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	protected ListAdapter mAdapter;
	/** Adapter position of the first child. */
	private int mFirstPosition;
	/** Content x of the first child's left edge. */
	private int mFirstLeft;
	/** Content x of the view's left edge. */
	protected int mScrollX;
	/** Scroll limits, known once the first and the last rows have been laid out. */
	protected int mMinScrollX = Integer.MIN_VALUE, mMaxScrollX = Integer.MAX_VALUE;
	/**
	 * Set by the data observer and cleared by reset, which onLayout calls to rebuild the rows.
	 */
	private boolean mDataChanged;
	/**
	 * The Scroller's x at the last layout; scrolls start from x 0, so mScrollX takes only the
	 * change since then.
	 */
	private int mLastFlingX;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Removed rows and the row used for measuring, handed back to the adapter as convert views for
	 * any position.
	 */
	private final LinkedList<View> mRecycled = new LinkedList<View>();

	/**
	 * onChanged keeps the first row and its left edge, so the list stays where it was;
	 * onInvalidated starts again from row 0.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			reset(0);
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getParent() != null) {
					// Keeps a parent from taking over the gesture once dragging starts.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the previous x minus the current x, so a finger moving 10 px left
				// adds 10 and the rows move left.
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastFlingX = 0;
				// Flings from 0 with the velocity negated so that its x grows the same way as
				// mScrollX; the wide bounds leave clamping to onLayout.
				mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Children start at mFirstPosition, so child i is adapter row
						// mFirstPosition + i.
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset(0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls the row at position to the left edge, as far as the rows after it allow.
	 */
	@Override
	public void setSelection(int position) {
		reset(position);
		requestLayout();
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	/**
	 * Scrolls smoothly by dx pixels, to the right of the content when dx is positive.
	 */
	protected void smoothScrollBy(int dx) {
		// As with a fling, the Scroller counts from 0 and onLayout applies each change to
		// mScrollX.
		mLastFlingX = 0;
		mScroller.startScroll(0, 0, dx, 0);
		requestLayout();
	}

	private void reset(int position) {
		while (getChildCount() > 0) {
			mRecycled.add(getChildAt(0));
			removeViewInLayout(getChildAt(0));
		}
		mScroller.forceFinished(true);
		// The chosen row starts at the current scroll position. The left limit is known only when
		// that row is row 0, and the right limit is unknown until the last row is laid out.
		mFirstPosition = Math.max(0, position);
		mFirstLeft = mScrollX;
		mMinScrollX = mFirstPosition == 0 ? mFirstLeft : Integer.MIN_VALUE;
		mMaxScrollX = Integer.MAX_VALUE;
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When the height is not fixed, row 0 is measured with no height limit and its height plus
		// padding is used, capped by an AT_MOST size.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			View child = mAdapter.getView(0, mRecycled.poll(), this);
			measureRow(child, MeasureSpec.UNSPECIFIED);
			mRecycled.add(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	private void measureRow(View child, int heightMode) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		// A positive width is exact; a wrap or match width leaves the row to choose its own.
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The height is left free when asked or while the view has no height yet; otherwise a
		// wrap-content row gets at most the inner height and any other row gets exactly that
		// height.
		int heightSpec = heightMode == MeasureSpec.UNSPECIFIED || height <= 0
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(height, params.height == ViewGroup.LayoutParams.WRAP_CONTENT
						? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
		child.measure(widthSpec, heightSpec);
	}

	private View addRow(int position, int index) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		measureRow(child, MeasureSpec.EXACTLY);
		// An index of -1 appends after the last child, and 0 inserts before the first.
		addViewInLayout(child, index, child.getLayoutParams(), true);
		return child;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			int first = mFirstPosition, firstLeft = mFirstLeft;
			// Keeps the first row, clamped to the new last row, and keeps its left edge: first row
			// 7 with 5 rows left gives row 4, and an empty adapter gives row 0.
			reset(Math.min(first, Math.max(0, mAdapter.getCount() - 1)));
			mFirstLeft = firstLeft;
			mMinScrollX = mFirstPosition == 0 ? mFirstLeft : Integer.MIN_VALUE;
		}
		if (mScroller.computeScrollOffset()) {
			mScrollX += mScroller.getCurrX() - mLastFlingX;
			mLastFlingX = mScroller.getCurrX();
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int count = mAdapter.getCount();
		// Clamping at the end of a pass can move mScrollX, so a second pass fills the gap that
		// opens.
		for (int pass = 0; pass < 2; pass++) {
			// rows to the right
			int end = getChildCount() == 0 ? mFirstLeft : mFirstLeft + childrenWidth();
			while (end < mScrollX + width && mFirstPosition + getChildCount() < count) {
				end += addRow(mFirstPosition + getChildCount(), -1).getMeasuredWidth();
			}
			if (mFirstPosition + getChildCount() >= count) {
				// Once the last row is in, the right limit is the content's right edge less the
				// width, but never below a known left limit: rows ending at 800 in a 480 px view
				// give 320.
				mMaxScrollX = Math.max(mMinScrollX == Integer.MIN_VALUE ? end - width : mMinScrollX, end - width);
			}
			// rows to the left
			while (mFirstLeft > mScrollX && mFirstPosition > 0) {
				mFirstPosition--;
				mFirstLeft -= addRow(mFirstPosition, 0).getMeasuredWidth();
			}
			if (mFirstPosition == 0) {
				// With row 0 in, its left edge is the left limit, and the right limit is raised to
				// it when the content is narrower than the view.
				mMinScrollX = mFirstLeft;
				mMaxScrollX = Math.max(mMaxScrollX, mMinScrollX);
			}
			if (mScrollX > mMaxScrollX) {
				mScrollX = mMaxScrollX;
				mScroller.forceFinished(true);
			}
			if (mScrollX < mMinScrollX) {
				mScrollX = mMinScrollX;
				mScroller.forceFinished(true);
			}
		}
		// rows that left the screen
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mScrollX) {
			View child = getChildAt(0);
			mFirstLeft += child.getMeasuredWidth();
			mFirstPosition++;
			mRecycled.add(child);
			removeViewInLayout(child);
		}
		int x = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x - mScrollX >= width) {
				mRecycled.add(child);
				removeViewInLayout(child);
				// The removal shifts the next child into index i, so i steps back.
				i--;
				continue;
			}
			int childLeft = getPaddingLeft() + x - mScrollX;
			child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private int childrenWidth() {
		int sum = 0;
		for (int i = 0; i < getChildCount(); i++) {
			sum += getChildAt(i).getMeasuredWidth();
		}
		return sum;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children get the event first, and the gesture detector still sees every event, so
		// dragging works over clickable rows.
		return mGesture.onTouchEvent(ev) || handled;
	}
}
