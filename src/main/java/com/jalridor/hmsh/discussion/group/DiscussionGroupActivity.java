/*
 * Builds a Retrofit service for the session's domain and, once in onCreate, asks the shared
 * calendar list endpoint for the list type "lastChatDocs" of the given app. The whole reply is
 * then handed to MsgAdapter with the mode "more".
 */
package com.jalridor.hmsh.discussion.group;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.calendar.calendarbean.ListRequest;
import com.jalridor.hmsh.calendar.calendarbean.ListResult;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.ui.adapter.MsgAdapter;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The group chats of one app (extras "appid" and "actionbar_name", the app's name), as a list;
 * a row opens its chat.
 */
public class DiscussionGroupActivity extends Activity {
	private WPService restService;
	private String sessionId;
	private WaitDialog waitDialog;
	private ListView listView_group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussion_group);
		SessionManager session = new SessionManager(getApplicationContext());
		// The session id is sent with the request to identify the user.
		sessionId = session.getUserDetails().get("SessionId");
		// The server address is the session's "Domain" value; full logging prints each request and
		// reply.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL)
				.setEndpoint(session.getUserDetails().get("Domain")).build();
		restService = restAdapter.create(WPService.class);
		waitDialog = new WaitDialog(this);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView textView_title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		textView_title.setText(getIntent().getStringExtra("actionbar_name"));
		LinearLayout back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView_group = (ListView) findViewById(R.id.listView_group);
		getGroupList(getIntent().getStringExtra("appid"));
	}

	private void getGroupList(String appid) {
		ListRequest request = new ListRequest();
		// listType and appid select what the shared list endpoint returns.
		request.listType = "lastChatDocs";
		request.appid = appid;
		waitDialog.startProgressDialog(getString(R.string.loading_now));
		restService.getCalendarListResponseResult(sessionId, request, new Callback<ListResult>() {
			@Override
			public void success(ListResult result, Response response) {
				// The wait dialog is closed first on both paths.
				waitDialog.stopProgressDialog();
				// The list is filled only when the reply has other.list; otherwise it stays empty
				// with no message.
				if (result != null && result.other != null && result.other.list != null) {
					listView_group.setAdapter(new MsgAdapter(DiscussionGroupActivity.this, result, "more"));
				}
			}

			@Override
			public void failure(RetrofitError error) {
				waitDialog.stopProgressDialog();
				// A failed call leaves the list empty, and nothing in this screen calls again.
				Toast.makeText(getApplicationContext(), getString(R.string.Failed), Toast.LENGTH_LONG).show();
			}
		});
	}
}
