/*
 * Runs as a sheet as wide as the screen, whose two buttons are repost and quit. The repost reads
 * its row from the static NewsActivity.merchantsPushItem and, on success, tells
 * NewsListFragment.listenerFragment to reload, so both must be set before this screen opens. The
 * request is built per tap from the session's Domain, IdUser and SessionId and sent asynchronously
 * with Retrofit.
 */
package com.jalridor.hmsh.news;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.model.NewsFeedSetRepostRequest;
import com.jalridor.hmsh.model.NewsFeedSetRepostResult;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The share menu of a feed row (NewsActivity.merchantsPushItem): repost the post to the user's own
 * feed (newsFeedSetRepost). For a row that is itself a share, feed.formdocid is the shared
 * original's, so the original is what is reposted. After a repost the feed reloads and
 * RESULT_OK comes back.
 */
public class NewsShareActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_share);
		// 弹出窗体宽度为屏幕宽度，显示在底部
		WindowManager.LayoutParams params = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		params.width = dm.widthPixels;
		params.y = 1500;
		getWindow().setAttributes(params);
		findViewById(R.id.button_repost).setOnClickListener(this);
		findViewById(R.id.button_quit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every button other than repost just closes the sheet with no result set, so the caller
		// sees RESULT_CANCELED.
		if (v.getId() == R.id.button_repost) {
			repost();
		} else {
			finish();
		}
	}

	private void repost() {
		// The endpoint, user id and session id are read from the session on each tap, not cached.
		SessionManager session = new SessionManager(getApplicationContext());
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL)
				.setEndpoint(session.getUserDetails().get("Domain")).build();
		WPService restService = restAdapter.create(WPService.class);
		NewsFeedSetRepostRequest request = new NewsFeedSetRepostRequest();
		request.userid = session.getUserDetails().get("IdUser");
		// Throws if no feed row has been stored in NewsActivity.merchantsPushItem.
		request.formdocid = NewsActivity.merchantsPushItem.feed.formdocid;
		request.setRepost = true;
		restService.newsFeedSetRepost(session.getUserDetails().get("SessionId"), request, new Callback<NewsFeedSetRepostResult>() {
			@Override
			public void success(NewsFeedSetRepostResult result, Response response) {
				if (result.isSuccess) {
					Toast.makeText(getApplicationContext(), getString(R.string.repost_done), Toast.LENGTH_SHORT).show();
					// The feed is told to reload before the result is set and the sheet closes.
					NewsListFragment.listenerFragment.jobDone();
					setResult(RESULT_OK);
					finish();
				} else {
					// A refused repost shows the server's message and keeps the sheet open, so the
					// user can try again or quit.
					Toast.makeText(getApplicationContext(), result.message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// The error's own message is appended to the Failed text; the sheet stays open.
				Toast.makeText(getApplicationContext(), getString(R.string.Failed) + error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
