/*
 * Lists the signed-in user's favourite items and lets a long press delete one after the user
 * confirms. onCreate reads the session id, user id and server domain from SessionManager, builds a
 * Retrofit WPService for that domain, and fills the list through the shared row adapter of
 * NewsHistoryListActivity. It then calls getFavourites once. Each successful reply to
 * getFavourites replaces the adapter's whole content. delFavourite removes only the chosen item
 * from the adapter once the server confirms, and the list is not fetched again.
 */
package com.jalridor.hmsh.favourite;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.entity.FavouriteDelRequest;
import com.jalridor.hmsh.entity.FavouriteDelResponse;
import com.jalridor.hmsh.entity.FavouriteRequest;
import com.jalridor.hmsh.entity.FavouriteResponse;
import com.jalridor.hmsh.entity.HistoryResult;
import com.jalridor.hmsh.history.NewsHistoryListActivity;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The posts, stores and goods the user has added to favourites (getFavourites, filled by the
 * favourite buttons of the post menus). A long tap removes one (delFavouriteById).
 */
public class FavouriteActivity extends Activity {
	/**
	 * Built in onCreate for the domain stored in the session. The fetch and the delete both go
	 * through it.
	 */
	private WPService restService;
	/**
	 * Both are read once in onCreate. sessionId goes with every call, and id_user names whose
	 * favourites are fetched.
	 */
	private String sessionId, id_user;
	/**
	 * Made by NewsHistoryListActivity.newItemAdapter, so favourite rows look like history rows. It
	 * holds the items currently shown.
	 */
	private ArrayAdapter<HistoryResult.FavouriteItem> adapter;
	private WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourite);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText(getString(R.string.My_Favorites));
		actionBar.getCustomView().findViewById(R.id.back_actionBar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// getUserDetails is read three times. If a key is absent, get returns null, and the
		// endpoint or the ids become null.
		SessionManager session = new SessionManager(getApplicationContext());
		sessionId = session.getUserDetails().get("SessionId");
		id_user = session.getUserDetails().get("IdUser");
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL)
				.setEndpoint(session.getUserDetails().get("Domain")).build();
		restService = restAdapter.create(WPService.class);
		waitDialog = new WaitDialog(this);

		ListView listView = (ListView) findViewById(R.id.lv_listView);
		// textView_empty shows while the adapter has no rows: before the first reply, after a
		// refused one, and after the last delete.
		listView.setEmptyView(findViewById(R.id.textView_empty));
		adapter = NewsHistoryListActivity.newItemAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is captured when the press happens, so the delete targets the tapped
				// object even if rows shift before the user confirms.
				final HistoryResult.FavouriteItem item = adapter.getItem(position);
				new AlertDialog.Builder(FavouriteActivity.this).setMessage(getString(R.string.sure_delete))
						.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								delFavourite(item);
							}
						}).setNegativeButton(getString(R.string.Cancel), null).show();
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
		// This runs once per onCreate, and nothing in this class calls it again.
		getFavourites();
	}

	private void getFavourites() {
		FavouriteRequest request = new FavouriteRequest();
		request.id_user = id_user;
		// The progress dialog is stopped in both callbacks, on a reply and on an error.
		waitDialog.startProgressDialog(getString(R.string.loading_now));
		restService.getFavourites(sessionId, request, new Callback<FavouriteResponse>() {
			@Override
			public void success(FavouriteResponse result, Response response) {
				waitDialog.stopProgressDialog();
				if (result.isSuccess) {
					// Clearing first makes a successful reply replace the list rather than add to
					// it. A null items list leaves the list empty.
					adapter.clear();
					if (result.items != null) {
						adapter.addAll(result.items);
					}
				} else {
					// On a refused request the old rows stay, and only the server's message is
					// shown.
					Toast.makeText(getApplicationContext(), result.message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				waitDialog.stopProgressDialog();
				Toast.makeText(getApplicationContext(), getString(R.string.Failed) + error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void delFavourite(final HistoryResult.FavouriteItem item) {
		FavouriteDelRequest request = new FavouriteDelRequest();
		// Only the favourite's id is posted; the session id goes as the call's first argument.
		request.id = item.getId();
		// No progress dialog is shown here, so the list stays usable while the delete is pending.
		restService.delFavouriteById(sessionId, request, new Callback<FavouriteDelResponse>() {
			@Override
			public void success(FavouriteDelResponse result, Response response) {
				if (result.isSuccess) {
					// The captured object itself is removed from the adapter, so the list does not
					// need to be fetched again.
					adapter.remove(item);
					Toast.makeText(getApplicationContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), result.message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A failure shows a fixed message. Unlike getFavourites, it leaves out the error
				// text.
				Toast.makeText(getApplicationContext(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
