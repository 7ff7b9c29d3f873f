package com.jalridor.hmsh.listviewmorerefresh;

/**
 * What a RefreshListView asks of its screen.
 */
public interface OnRefreshListener {

	/**
	 * The list was pulled down and let go: reload it, then call hideHeaderView.
	 */
	void onDownPullRefresh();

	/**
	 * The list was scrolled to its end: load the next page, then call hideFooterView.
	 */
	void onLoadingMore();
}
