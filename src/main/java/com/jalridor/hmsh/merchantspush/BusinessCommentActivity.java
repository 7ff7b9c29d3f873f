/*
 * Sends a comment on a merchant post and lets the other screens catch up. onCreate builds a REST
 * client from the session's Domain and SessionId, and the Send item runs addComment. On success
 * business_listener is told with BusinessActivity.clickPostion and the tags "updateComment" and
 * "BusinessCommentActivity"; reloadCommentList then fetches the post's comments, stores them in
 * BusinessCommentListActivity.al_chatForumInfo and calls businessCommentList_listener. The screen
 * finishes right after starting that reload, without waiting for it.
 */
package com.jalridor.hmsh.merchantspush;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.inter_face.DoneListener;
import com.jalridor.hmsh.rest.ChatForumRequest;
import com.jalridor.hmsh.rest.ChatForumResponse;
import com.jalridor.hmsh.rest.CommentResponse;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Writes a comment on the open merchant post (BusinessActivity.PlaceholderFragment.merchantsPushItem,
 * row position of the list it came from). After it is sent the post screen (business_listener)
 * reloads its comments and passes the new count on to the list it came from (the feed,
 * newsListFragmentListener, or BusinessListActivity), and the full comment list
 * (businessCommentList_listener) is filled again.
 */
public class BusinessCommentActivity extends Activity {
	/**
	 * The static listeners are set by other screens and may be null; every call here checks first.
	 */
	public static DoneListener businessCommentList_listener;
	public static DoneListener business_listener;
	public static DoneListener newsListFragmentListener;
	public static int position;
	private WPService restService;
	private String sessionId;
	private EditText editText_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_comment);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText(getString(R.string.Comments));
		TextView textView_title11 = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title11);
		textView_title11.setText(getString(R.string.send));
		actionBar.getCustomView().findViewById(R.id.back_actionBar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBar.getCustomView().findViewById(R.id.title_linner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addComment();
			}
		});
		editText_comment = (EditText) findViewById(R.id.editText_comment);

		SessionManager session = new SessionManager(getApplicationContext());
		sessionId = session.getUserDetails().get("SessionId");
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL)
				.setEndpoint(session.getUserDetails().get("Domain")).build();
		restService = restAdapter.create(WPService.class);
	}

	private void addComment() {
		String content = editText_comment.getText().toString().trim();
		// Blank or whitespace-only input only shows a prompt, and no request is sent.
		if (content.length() == 0) {
			Toast.makeText(this, getString(R.string.input_content), Toast.LENGTH_SHORT).show();
			return;
		}
		// The open post must be set before Send; its doc id is read once and reused for the
		// reload.
		final String formdocid = BusinessActivity.PlaceholderFragment.merchantsPushItem.feed.formdocid;
		restService.addComment(sessionId, content, formdocid, new Callback<CommentResponse>() {
			@Override
			public void success(CommentResponse result, Response response) {
				// Only result 1 counts as success; any other value shows the server's message and
				// the screen stays open.
				if (result.result == 1) {
					Toast.makeText(getApplicationContext(), getString(R.string.Commented), Toast.LENGTH_SHORT).show();
					if (business_listener != null) business_listener.jobDone(BusinessActivity.clickPostion, "updateComment", "BusinessCommentActivity");
					// The reload's callbacks use the application context, so their toasts still
					// work after finish().
					reloadCommentList(formdocid);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(getApplicationContext(), getString(R.string.Failed) + error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void reloadCommentList(String formdocid) {
		ChatForumRequest request = new ChatForumRequest();
		request.setDocId(formdocid);
		restService.getChatForum(sessionId, request, new Callback<ChatForumResponse>() {
			@Override
			public void success(ChatForumResponse result, Response response) {
				// The stored list is replaced only on result 1 with items present; otherwise the
				// old comments stay.
				if (result.result == 1 && result.items != null) {
					BusinessCommentListActivity.al_chatForumInfo = result.items;
					// Called after the list is stored, so the listener reads the new comments.
					if (businessCommentList_listener != null) businessCommentList_listener.jobDone();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(getApplicationContext(), getString(R.string.Failed) + error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
