/*
 * Shows a chat thread for one document. The activity reads the domain, session id, user id,
 * username and toolbar color from SessionManager, builds a Retrofit WPService for that domain and,
 * on first creation, adds PlaceholderFragment. The fragment fills three header text views from the
 * launching intent's extras and requests the chat list through the host's service. It then binds
 * the result to a ChatArrayAdapter. The success callback arrives later and replaces the adapter's
 * contents with the messages sorted by numeric id.
 */
package com.jalridor.hmsh;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.rest.ChatForumRequest;
import com.jalridor.hmsh.rest.ChatForumResponse;
import com.jalridor.hmsh.ui.adapter.ChatArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DocChatActivity extends Activity {

	public static final String ARG_DOC_ID = "docId";

	static final String TAG = DocChatActivity.class.getSimpleName();
	private SessionManager session;
	private String endpoint;
	private String sessionId;
	private String id_user;
	private String username;
	private MainService mainService;
	private WPService restService;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public WPService getRestService() {
		return restService;
	}

	public void setRestService(WPService restService) {
		this.restService = restService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc_chat);


		session = new SessionManager(getApplicationContext());
		// The stored TBBGColor must be a string Color.parseColor accepts, such as "#RRGGBB", or
		// parseColor throws during creation.
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(session.getUserDetails().get(
						"TBBGColor"))));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		id_user = session.getUserDetails().get("IdUser");

		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint)
				.build();

		restService = restAdapter.create(WPService.class);
		username = session.getUserDetails().get("Username");

		// On re-creation the fragment manager restores the existing fragment through its
		// no-argument constructor, so adding one here only on a fresh start keeps a single
		// fragment in the container.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment(restService, sessionId, username, id_user)).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.doc_chat, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action; every other item goes to the default
		// handling.
		return id == R.id.action_settings ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * Owns the chat ListView and its adapter; the adapter is built in onCreateView and filled only
	 * by the success callback in getchat.
	 */
	public static class PlaceholderFragment extends Fragment {

		private List<ChatForumInfo> mDocs = new ArrayList<ChatForumInfo>();
		private ListView listView_chat;
		private TextView textViewFont, textViewContent_chat, textLastMsg;
		ChatArrayAdapter adapter;
		private String sessionId_fram, username_fram, id_user;
		private WPService restService_fram;

		/**
		 * The framework uses this constructor when it re-creates the fragment; onCreateView then
		 * takes id_user and username_fram from the host activity.
		 */
		public PlaceholderFragment() {
		}

		public PlaceholderFragment(WPService restService, String sessionId, String username_fram, String id_user) {
			sessionId_fram = sessionId;
			restService_fram = restService;
			this.username_fram = username_fram;
			this.id_user = id_user;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_doc_chat,
					container, false);

			Intent intent = getActivity().getIntent();
			final String docId = intent.getStringExtra(ARG_DOC_ID);
			final String htmlContent = intent.getStringExtra("htmlContent");
			final String appName = intent.getStringExtra("appName");
			final String msg = intent.getStringExtra("msg");

			textViewFont = (TextView) rootView
					.findViewById(R.id.textViewFont);
			textViewFont.setText(appName);

			textViewContent_chat = (TextView) rootView
					.findViewById(R.id.textViewContent_chat);
			textViewContent_chat.setText(htmlContent);

			textLastMsg = (TextView) rootView
					.findViewById(R.id.textLastMsg);
			textLastMsg.setText(msg);

			// The request starts before the adapter exists; Retrofit delivers the callback later
			// on the main thread, after onCreateView has returned, so adapter is set by the time
			// success runs.
			getchat(restService_fram, sessionId_fram, docId);

			DocChatActivity host = (DocChatActivity) getActivity();
			if (id_user == null) {
				id_user = host.id_user;
			}
			if (username_fram == null) {
				username_fram = host.username;
			}

			adapter =  new ChatArrayAdapter(getActivity(), mDocs, id_user, appName, username_fram);
			listView_chat = (ListView) rootView
					.findViewById(R.id.listView_chat);
			// ALWAYS_SCROLL moves the list to its bottom whenever data changes, which after the
			// ascending sort is the message with the highest id.
			listView_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			listView_chat.setAdapter(adapter);

			return rootView;
		}

		/**
		 * Takes the service and session id from the host's getRestService and getSessionId, and
		 * the doc id again from the host's intent, so a fragment re-created with null fields still
		 * issues the request.
		 */
		private void getchat(WPService restService, String sessionId, final String docId) {
			final DocChatActivity docsActionBarActivity = (DocChatActivity) getActivity();
			ChatForumRequest chatForumRequest = new ChatForumRequest();
			chatForumRequest.setDocId(docsActionBarActivity.getIntent().getStringExtra(
					ARG_DOC_ID));
			docsActionBarActivity.getRestService().getChatForum(
					docsActionBarActivity.getSessionId(), chatForumRequest,
					new Callback<ChatForumResponse>() {
						@Override
						public void failure(RetrofitError error) {
							// A network or HTTP error only logs and shows the bad_net toast; the
							// list keeps whatever it held.
							Log.d(TAG, "getDocs failure: " + error.toString());
							Toast.makeText(docsActionBarActivity.getApplicationContext(),
									R.string.bad_net, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void success(ChatForumResponse getChatResponse,
								Response r) {
							if (getChatResponse != null) {

								// Clearing first makes each successful response replace the shown
								// messages instead of appending to them.
								adapter.clear();
								// Ids are strings compared as ints, so "9" sorts before "10"; with
								// s1 "3" and s2 "12" the result is 3 - 12 = -9. Every id must
								// parse as an int, or the sort throws NumberFormatException.
								Comparator<ChatForumInfo> sort_by_id = new Comparator<ChatForumInfo>() {
									public int compare(ChatForumInfo s1, ChatForumInfo s2) {
										return Integer.parseInt(s1.getId()) - Integer.parseInt(s2.getId());
									}
								};

								List<ChatForumInfo> chats = getChatResponse.getOther().getChatList();
								Collections.sort(chats,sort_by_id);
								adapter.addAll(chats);

								adapter.notifyDataSetChanged();

							} else {
								// A null body is only logged; the adapter keeps its previous
								// contents.
								Log.d(TAG, "getDocs Error:" + r.toString());
							}
						}
					});
		}

	}

}
