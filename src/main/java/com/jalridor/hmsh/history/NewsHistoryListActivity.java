/*
 * Shows the user's reading history as a paged list. onCreate sets up the session, a Retrofit
 * WPService and the row adapter, then loads the first page. Each later page is requested by the
 * scroll listener when the last row comes into view, using the next block of the previous reply.
 * next and loading together gate paging: a null next means no further page, and a true loading
 * means a request is in flight. newItemAdapter is public so FavouriteActivity can show its rows
 * the same way.
 */
package com.jalridor.hmsh.history;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.entity.HistoryRequest;
import com.jalridor.hmsh.entity.HistoryResult;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * What the user has read (historyGet), newest first as the server sends it. Scrolling to the end
 * asks for the page after it while the reply names a next one.
 */
public class NewsHistoryListActivity extends Activity {
	private WPService restService;
	private String sessionId, id_user;
	/**
	 * This is the paging cursor from the last successful reply. It is null before the first reply,
	 * after the last page, and after a refused request, and a null value stops further loads from
	 * scrolling.
	 */
	private HistoryResult.Next next;
	/**
	 * Set when a request starts and cleared in both callbacks, so a burst of scroll events sends
	 * only one request until a reply or error arrives.
	 */
	private boolean loading;
	private ArrayAdapter<HistoryResult.FavouriteItem> adapter;
	private WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_history_list);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText(getString(R.string.History));
		actionBar.getCustomView().findViewById(R.id.back_actionBar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		SessionManager session = new SessionManager(getApplicationContext());
		sessionId = session.getUserDetails().get("SessionId");
		id_user = session.getUserDetails().get("IdUser");
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL)
				.setEndpoint(session.getUserDetails().get("Domain")).build();
		restService = restAdapter.create(WPService.class);
		waitDialog = new WaitDialog(this);

		ListView listView = (ListView) findViewById(R.id.lv_listView);
		listView.setEmptyView(findViewById(R.id.textView_empty));
		adapter = newItemAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, with 20 rows, the first visible row at 12 and 8 rows visible, 12 +
				// 8 >= 20, so the next page is requested if a cursor exists and nothing is
				// loading. The totalItemCount > 0 check keeps an empty list from triggering a
				// load.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && next != null && !loading) {
					loadHistory();
				}
			}
		});
		// The first page goes out with only id_user, since next is still null.
		loadHistory();
	}

	private void loadHistory() {
		loading = true;
		HistoryRequest request = new HistoryRequest();
		request.id_user = id_user;
		// For later pages every field, id_user included, comes from the reply's next and overrides
		// the session's id_user.
		if (next != null) {
			request.id_user = next.id_user;
			request.itemsIndexMin = next.itemsIndexMin;
			request.itemsLimit = next.itemsLimit;
			request.type = next.type;
		}
		waitDialog.startProgressDialog(getString(R.string.loading_now));
		restService.historyGet(sessionId, request, new Callback<HistoryResult>() {
			@Override
			public void success(HistoryResult result, Response response) {
				waitDialog.stopProgressDialog();
				loading = false;
				if (result.isSuccess()) {
					// The cursor is replaced even when items is null, and a reply without next
					// ends paging.
					next = result.next;
					if (result.getItems() != null) {
						// Pages are appended and never cleared, so rows build up in the order the
						// pages arrive.
						adapter.addAll(result.getItems());
					}
				} else {
					// A refused reply ends paging, and the rows already shown stay.
					next = null;
					Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				waitDialog.stopProgressDialog();
				// A failure leaves next as it was, so scrolling to the end again asks for the same
				// page.
				loading = false;
				Toast.makeText(getApplicationContext(), getString(R.string.Failed) + error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Rows of read or favourite items: the post's subject or text, else the store's or the goods'
	 * name, over the date it was entered.
	 */
	public static ArrayAdapter<HistoryResult.FavouriteItem> newItemAdapter(Context context) {
		// The base getView fills text1 from the item's toString. This override then sets both text
		// views for every row.
		return new ArrayAdapter<HistoryResult.FavouriteItem>(context, android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				HistoryResult.FavouriteItem item = getItem(position);
				// The order of preference is feed msubject, then feed message_body, then store
				// stores_name, then goods goods_name. For example, a feed with a blank msubject
				// and a message_body of hi shows hi. If none has text, the first line is empty.
				String text = firstValue(item.getFeed(), "msubject", "message_body");
				if (text == null) {
					text = firstValue(item.getStore(), "stores_name");
				}
				if (text == null) {
					text = firstValue(item.getGood(), "goods_name");
				}
				((TextView) view.findViewById(android.R.id.text1)).setText(text == null ? "" : text);
				((TextView) view.findViewById(android.R.id.text2)).setText(item.getEnterdate());
				return view;
			}
		};
	}

	/**
	 * Returns the value of the first key that is non-null and not blank after trimming, as its
	 * untrimmed toString. It returns null for a null map or when no key matches.
	 */
	private static String firstValue(HashMap<String, Object> map, String... keys) {
		if (map != null) {
			for (String key : keys) {
				Object value = map.get(key);
				if (value != null && value.toString().trim().length() > 0) {
					return value.toString();
				}
			}
		}
		return null;
	}
}
