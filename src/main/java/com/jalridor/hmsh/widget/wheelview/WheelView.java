/*
 * Draws the adapter's item views itself rather than as children, stacked around currentItem and
 * moved by scrollingOffset, with fading shadows and two lines marking the middle row. Drags go
 * through the GestureDetector to doScroll. Flings and snaps run a Scroller whose positions
 * computeScroll turns into doScroll deltas, so currentItem changes item by item as the wheel
 * turns. When a touch or fling ends, justify snaps to the nearest item; a change in the adapter's
 * data clears the cached views and item height.
 */
package com.jalridor.hmsh.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <滚轮视图>
 * A vertical wheel that shows the items of a WheelViewAdapter around the current item, which sits
 * in the middle between two lines. It is turned by dragging or flinging and always comes to rest
 * on a whole item.
 */
public class WheelView extends View {

	/** Set by the picker screens before they build their wheels. */
	public static int flag;

	/**
	 * Milliseconds for a snap or an animated selection.
	 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	/**
	 * Height of item 0, measured unconstrained. 0 means not measured yet, and scrolling does
	 * nothing until it is set.
	 */
	private int itemHeight;
	/** Pixels the items are moved down from their rest position, less than one item. */
	private int scrollingOffset;
	/**
	 * Scroller y already passed to doScroll, so only the change since the last frame is applied.
	 */
	private int lastScrollY;
	private boolean isScrollingPerformed;
	private boolean justifying;
	/**
	 * True while an animated setCurrentItem runs. computeScroll then sets scrollingOffset straight
	 * from the scroller instead of going through doScroll, so no item changes are reported.
	 */
	private boolean animatingSet;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();
	private final GradientDrawable topShadow;
	private final GradientDrawable bottomShadow;
	private final Map<Integer, View> itemViews = new HashMap<Integer, View>();
	private View emptyView;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemViews.clear();
			itemHeight = 0;
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector go on to report scrolls and flings.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous y minus the new one, so dragging down gives a positive
				// delta and moves the items down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				justifying = false;
				// Starts at y 0 with almost unbounded limits; lastScrollY is reset so that
				// computeScroll feeds only the fling's own movement to doScroll.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
		linePaint.setColor(Color.rgb(200, 200, 200));
		linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		int[] shadow = new int[] { 0xEEFFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadow);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadow);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		dataObserver.onChanged();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Selects an item at once and tells the changing listeners; animated, the wheel then turns from
	 * the old item to it. Outside the items (when not cyclic) the call does nothing.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps into range: index -1 with 12 items gives ((-1 % 12) + 12) % 12 = 11.
			index = ((index % count) + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		scroller.forceFinished(true);
		justifying = false;
		scrollingOffset = 0;
		if (animated && itemHeight > 0) {
			// the old item turns into the middle, the new one is already the current item
			int offset = Math.max(-visibleItems, Math.min(visibleItems, index - old)) * itemHeight;
			animatingSet = true;
			scroller.startScroll(0, offset, 0, -offset, JUSTIFY_DURATION);
		}
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * Moves the items down by delta pixels (up when negative); every whole item passed changes the
	 * current item and is reported to the changing listeners. A wheel that is not cyclic stops at
	 * its first and last items.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		scrollingOffset += delta;
		// Division truncates toward zero, so the remainder keeps the offset's sign and stays under
		// one item. With itemHeight 40, currentItem 3 and offset 90, passed is 2, giving item 1
		// and offset 10. On a wheel that is not cyclic, currentItem 1 would reach item -1, so
		// passed is cut to 1 and the leftover 50 is dropped below.
		int passed = scrollingOffset / itemHeight;
		int pos = currentItem - passed;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset - passed * itemHeight;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, pos);
			}
		}
		scrollingOffset = offset;
		if (!cyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
			// no turning past the ends
			scrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * Turns the wheel from its offset to the nearest whole item.
	 */
	private void justify() {
		int offset = scrollingOffset;
		if (offset == 0) {
			justifying = false;
			finishScrolling();
			return;
		}
		// Snaps to the nearer item. With itemHeight 40, an offset of 15 turns back by 15. An
		// offset of 30 becomes -10 and turns on by 10 to 40, where doScroll passes one item.
		if (Math.abs(offset) > itemHeight / 2) {
			offset += offset < 0 ? itemHeight : -itemHeight;
		}
		lastScrollY = 0;
		justifying = true;
		scroller.startScroll(0, 0, 0, -offset, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		if (animatingSet) {
			scrollingOffset = scroller.getCurrY();
			if (scroller.isFinished()) {
				animatingSet = false;
				scrollingOffset = 0;
			}
		} else {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				// A finished fling is followed by a snap. A finished snap sets the offset to
				// exactly 0 and reports that scrolling finished.
				if (justifying) {
					justifying = false;
					scrollingOffset = 0;
					finishScrolling();
				} else {
					justify();
				}
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch stops any fling or snap and ends an animated selection at its target.
			scroller.forceFinished(true);
			justifying = false;
			if (animatingSet) {
				animatingSet = false;
				scrollingOffset = 0;
			}
			if (getParent() != null) {
				// Keeps parents from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Snaps at once only when no fling was started; a running fling snaps in computeScroll
			// when it ends.
			if (scroller.isFinished()) {
				justify();
			}
		}
		return handled;
	}

	/**
	 * The adapter's view for the item at index, or its empty view outside the items.
	 */
	private View getItemView(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		}
		if (index < 0 || index >= count) {
			// One shared view serves every empty row beyond the ends.
			emptyView = viewAdapter.getEmptyItem(emptyView, null);
			return emptyView;
		}
		View view = viewAdapter.getItem(index, itemViews.get(index), null);
		// The cache is emptied once it holds more than three times visibleItems views: more than
		// 15 for 5 visible items.
		if (view != null && itemViews.size() > visibleItems * 3) {
			itemViews.clear();
		}
		itemViews.put(index, view);
		return view;
	}

	private int measureItemHeight() {
		if (itemHeight == 0 && getItemsCount() > 0) {
			View view = getItemView(0);
			if (view != null) {
				// Only item 0 is measured, and only once until the data changes, so every row is
				// taken to be as tall as it.
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = view.getMeasuredHeight();
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = measureItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		int width = getSuggestedMinimumWidth();
		// Width is the widest of the first 50 items. Height is itemHeight * visibleItems plus
		// padding: 40 * 5 = 200 with no padding.
		for (int i = 0; i < Math.min(getItemsCount(), 50); i++) {
			View view = getItemView(i);
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				width = Math.max(width, view.getMeasuredWidth());
			}
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (measureItemHeight() == 0) {
			return;
		}
		int width = getWidth();
		int centerTop = (getHeight() - itemHeight) / 2;
		// Rows drawn on each side of the middle: height 200 and itemHeight 40 give 200 / 40 / 2 +
		// 2 = 4, plus one per whole item of offset.
		int around = getHeight() / itemHeight / 2 + 2 + Math.abs(scrollingOffset) / itemHeight;
		for (int i = -around; i <= around; i++) {
			View view = getItemView(currentItem + i);
			if (view == null) {
				continue;
			}
			// Each view is measured and laid out to exactly one row before drawing, since it is
			// not a child and gets no layout pass.
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, itemHeight);
			canvas.save();
			canvas.translate(0, centerTop + i * itemHeight + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// Shadows and lines are drawn after the items so they lie on top.
		topShadow.setBounds(0, 0, width, centerTop);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, centerTop + itemHeight, width, getHeight());
		bottomShadow.draw(canvas);
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, linePaint);
	}
}
