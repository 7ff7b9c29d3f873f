/*
 * A list whose header and footer bars are built in code and hidden by a negative top padding equal
 * to their measured height. While the first row is at the top, onTouchEvent moves the header down
 * by half the finger's travel, switching from PULL_DOWN to RELEASE once the pull reaches the
 * header's height. Letting go in RELEASE shows the header fully, sets REFRESHING and calls
 * onDownPullRefresh. When scrolling stops on the last row, the footer is shown and onLoadingMore
 * is called. isLoadingMore and REFRESHING block new loads until hideFooterView or hideHeaderView
 * resets them.
 */
package com.jalridor.hmsh.listviewmorerefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalridor.hmsh.R;

/**
 * A list that reloads when it is pulled down past its header and let go, and loads more when it
 * is scrolled to its end. The screen ends each load with hideHeaderView or hideFooterView.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states: PULL_DOWN while the pull is short, RELEASE once letting go would refresh,
	 * REFRESHING until hideHeaderView.
	 */
	private static final int PULL_DOWN = 0, RELEASE = 1, REFRESHING = 2;

	private LinearLayout headerView, footerView;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight, footerHeight;
	private int state = PULL_DOWN;
	/**
	 * -1 means no touch start is recorded.
	 */
	private float downY = -1;
	private boolean isLoadingMore;
	/**
	 * The first visible position, updated by onScroll; pulling only works while it is 0, that is,
	 * with the header row at the top.
	 */
	private int firstVisibleItem;
	private OnRefreshListener mOnRefreshListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = makeBar(context, context.getString(R.string.refresh_list_view_pull));
		headerText = (TextView) headerView.getChildAt(1);
		headerProgress = (ProgressBar) headerView.getChildAt(0);
		headerProgress.setVisibility(View.GONE);
		// Measuring with unspecified size gives the bar's natural height before any layout, which
		// the hiding padding needs.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		// A top padding of minus the height pushes the header's content out of view until it is
		// pulled.
		headerView.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(headerView);

		footerView = makeBar(context, context.getString(R.string.refresh_list_view_loading));
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerHeight, 0, 0);
		addFooterView(footerView);
		setOnScrollListener(this);
	}

	/**
	 * Builds a centred bar whose child 0 is the spinner and child 1 the text; the constructor
	 * reads the header's children by those indices.
	 */
	private LinearLayout makeBar(Context context, String text) {
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER);
		// 12 dp in pixels, e.g. 24 px at density 2.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		bar.addView(progress);
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setPadding(padding, padding, padding, padding);
		bar.addView(textView);
		return bar;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// With no down recorded, the first move becomes the start point.
			if (downY < 0) {
				downY = ev.getY();
			}
			// While refreshing, or when the list is not at its top, the move is an ordinary
			// scroll.
			if (state == REFRESHING || firstVisibleItem != 0) {
				break;
			}
			// Halving the travel makes the header lag the finger: a 200 px drag gives 100, which
			// with a 60 px header means padding 40 and state RELEASE.
			int pulled = (int) ((ev.getY() - downY) / 2);
			if (pulled > 0) {
				headerView.setPadding(0, pulled - headerHeight, 0, 0);
				setHeaderState(pulled >= headerHeight ? RELEASE : PULL_DOWN);
				// Consuming the event keeps the list from scrolling while the header is being
				// pulled.
				return true;
			}
			// Moving back above the start resets the label, though the header keeps its last
			// padding until the finger lifts.
			setHeaderState(PULL_DOWN);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			// Letting go past the threshold shows the whole header and starts the reload; a short
			// pull in PULL_DOWN just hides it again.
			if (state == RELEASE) {
				headerView.setPadding(0, 0, 0, 0);
				setHeaderState(REFRESHING);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onDownPullRefresh();
				}
			} else if (state == PULL_DOWN) {
				headerView.setPadding(0, -headerHeight, 0, 0);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderState(int newState) {
		// A repeated state changes nothing, so the label is not reset on every move event.
		if (state == newState) {
			return;
		}
		state = newState;
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headerText.setText(getContext().getString(state == PULL_DOWN ? R.string.refresh_list_view_pull
				: state == RELEASE ? R.string.refresh_list_view_release : R.string.refresh_list_view_refreshing));
	}

	/**
	 * Ends a pull-down reload.
	 */
	public void hideHeaderView() {
		// Back to PULL_DOWN, so the next pull is accepted again.
		headerView.setPadding(0, -headerHeight, 0, 0);
		setHeaderState(PULL_DOWN);
	}

	/**
	 * Ends a load of more rows.
	 */
	public void hideFooterView() {
		footerView.setPadding(0, -footerHeight, 0, 0);
		isLoadingMore = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last visible position equal to
		// getCount() - 1 means the footer is in view; the size test needs at least one data row.
		// With 1 header, 1 footer and 10 rows, getCount is 12 and the trigger is position 11.
		if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore && state != REFRESHING
				&& getLastVisiblePosition() == getCount() - 1 && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			isLoadingMore = true;
			footerView.setPadding(0, 0, 0, 0);
			// Scrolls to the now padded footer so its loading text can be seen.
			setSelection(getCount() - 1);
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onLoadingMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}
}
