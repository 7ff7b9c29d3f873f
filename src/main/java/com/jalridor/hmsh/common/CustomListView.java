/*
 * The header row is hidden by a negative top padding, and a pull turns finger travel into extra
 * padding. A four-value state field, driven by onTouchEvent, sets the header text and decides
 * whether a release starts a refresh. The list registers itself as its own scroll listener and
 * forwards both callbacks to any listener set through setOnScrollListener. The first visible row
 * comes from onScroll and gates pull tracking. The idle-at-bottom check triggers load-more.
 * loadingMore, canLoadMore and the REFRESHING state keep a load from starting twice or during a
 * refresh.
 */
package com.jalridor.hmsh.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalridor.hmsh.R;

/**
 * A ListView with pull-to-refresh and load-more. Pulling the top of the list down past the header
 * and letting go calls the OnRefreshListener; reaching the last row (or tapping the footer) calls
 * the OnLoadMoreListener. The screen ends each load with onRefreshComplete or
 * onLoadMoreComplete, and hides the footer with setFootViewStatus(false) when nothing is left.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * Only REFRESHING stops touch tracking and blocks load-more; the other states differ only in
	 * header text and padding.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves by a third of the finger's way. */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private TextView headText;
	private ProgressBar headProgress;
	private int headHeight;
	private int padding;
	private LinearLayout footView;
	private TextView footText;
	private ProgressBar footProgress;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private OnScrollListener userScrollListener;
	private int state = DONE;
	private boolean loadingMore;
	private boolean canLoadMore = true;
	/**
	 * True while a pull is being measured against startY, which is taken when the list is at its
	 * top.
	 */
	private boolean recording;
	private int startY;
	/**
	 * Set by onScroll; 0 means the header row is the first visible row.
	 */
	private int firstVisibleItem;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		padding = AndroidMethod.dip2px(context, 12);
		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		headView.setPadding(0, padding, 0, padding);
		headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headView.addView(headProgress);
		headText = new TextView(context);
		headText.setPadding(padding, 0, 0, 0);
		headView.addView(headText);
		// Measured with UNSPECIFIED specs so the height is known before layout. headHeight is both
		// the hidden offset and the release threshold.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// Makes the row's total height zero. For example, with padding 36 px and content 40 px,
		// headHeight is 112 and the top padding becomes -76, and -76 + 40 + 36 = 0.
		headView.setPadding(0, padding - headHeight, 0, padding);
		addHeaderView(headView, null, false);

		footView = new LinearLayout(context);
		footView.setGravity(Gravity.CENTER);
		footView.setPadding(0, padding, 0, padding);
		footProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footView.addView(footProgress);
		footText = new TextView(context);
		footText.setPadding(padding, 0, 0, 0);
		footView.addView(footText);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		showHead();
		showFoot();
		// Calls super because this class's override only stores the caller's listener.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** Turns load-more on: the footer row appears below the list. */
	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
		// Repeated calls must not add the footer a second time.
		if (getFooterViewsCount() == 0) {
			addFooterView(footView, null, false);
		}
		setFootViewStatus(true);
	}

	/** A new adapter is a new list: the footer shows again until the screen hides it. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		setFootViewStatus(true);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// The list stays the real scroll listener; this one only receives forwarded callbacks.
		userScrollListener = listener;
	}

	/** Ends a refresh: the header slides back out of sight. */
	public void onRefreshComplete() {
		state = DONE;
		showHead();
	}

	/** Ends a load-more: the footer offers the next page again. */
	public void onLoadMoreComplete() {
		loadingMore = false;
		showFoot();
	}

	/** true: there is more to load and the footer shows; false: the footer hides. */
	public void setFootViewStatus(boolean hasMore) {
		canLoadMore = hasMore;
		// A list row keeps its place even when GONE, so the footer is emptied instead.
		footView.setPadding(0, hasMore ? padding : 0, 0, hasMore ? padding : 0);
		showFoot();
	}

	private void loadMore() {
		// Skips the call when a load is already running, nothing is left, or a refresh is in
		// progress.
		if (loadMoreListener != null && canLoadMore && !loadingMore && state != REFRESHING) {
			loadingMore = true;
			showFoot();
			loadMoreListener.onLoadMore();
		}
	}

	private void showFoot() {
		footProgress.setVisibility(canLoadMore && loadingMore ? View.VISIBLE : View.GONE);
		footText.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
		footText.setText(loadingMore ? R.string.common_list_loading : R.string.common_list_load_more);
	}

	private void showHead() {
		switch (state) {
		case PULL_TO_REFRESH:
			headProgress.setVisibility(View.GONE);
			headText.setText(R.string.common_list_pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			headProgress.setVisibility(View.GONE);
			headText.setText(R.string.common_list_release_to_refresh);
			break;
		case REFRESHING:
			headProgress.setVisibility(View.VISIBLE);
			headText.setText(R.string.common_list_refreshing);
			headView.setPadding(0, padding, 0, padding);
			break;
		default:
			headProgress.setVisibility(View.GONE);
			headText.setText(R.string.common_list_pull_to_refresh);
			headView.setPadding(0, padding - headHeight, 0, padding);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A gesture that starts away from the top does not record. MOVE can still start
				// recording once the list has scrolled up to its first row.
				recording = firstVisibleItem == 0;
				startY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!recording && firstVisibleItem == 0) {
					recording = true;
					startY = y;
				}
				if (recording) {
					// With headHeight 112 and padding 36, a 300 px drag gives pulled 100, which is
					// PULL_TO_REFRESH with top padding 24. A 336 px drag reaches 112, which is
					// RELEASE_TO_REFRESH.
					int pulled = (y - startY) / RATIO;
					if (pulled > 0) {
						state = pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						showHead();
						headView.setPadding(0, pulled + padding - headHeight, 0, padding);
						// Keeps the list pinned at its top while the header grows.
						setSelection(0);
					} else if (state != DONE) {
						state = DONE;
						showHead();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				// A release past the threshold starts the refresh. The header stays expanded until
				// onRefreshComplete. A shorter pull just collapses.
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					showHead();
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					showHead();
				}
				break;
			}
		}
		// Always reaches the normal ListView handling, so scrolling still works while pulling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so the last visible position equals getCount() - 1 only
		// when the footer row is on screen.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getFooterViewsCount() > 0) {
			loadMore();
		}
		if (userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		if (userScrollListener != null) {
			userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
