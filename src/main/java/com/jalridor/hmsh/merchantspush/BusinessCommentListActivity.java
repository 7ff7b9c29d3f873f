/*
 * Shows a list of ChatForumInfo entries with BusinessSimpleAdapter in full-comment mode. The
 * entries come from the static al_chatForumInfo, which BusinessSimpleAdapter's more button fills
 * just before starting this activity. While alive, the activity registers itself as the
 * DoneListener in two static fields, so code holding those fields can call jobDone() to rebuild
 * the list from the same static data. onDestroy removes those registrations. The comment button
 * opens BusinessCommentActivity.
 */
package com.jalridor.hmsh.merchantspush;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.inter_face.DoneListener;

import java.util.List;

import retrofit.RestAdapter;

public class BusinessCommentListActivity extends Activity implements
		View.OnClickListener ,DoneListener{
	private String headIcon;
	private ListView listView;
	private BusinessSimpleAdapter reviewAdapter;
	private LinearLayout back_actionBar;
	private LinearLayout title_linner;
	public static List<ChatForumInfo> al_chatForumInfo;
	private Button btn_comment;
	private Intent intent;
	private SessionManager session;
	private String sessionId;
	private String endpoint;
	private String id_user;
	private String loginName;
	private WPService restService;
	private String tip;
	private final String FORUMNOTETYPE_REVIEW = "";
	private final String FORUMNOTETYPE_LIKE = "5";
	private final String FORUMNOTETYPE_SHARE = "6";
	private String currentType = FORUMNOTETYPE_REVIEW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_comment_list);
		// Registers this instance in two static listener fields so that either caller can trigger
		// a list rebuild through jobDone().
		BusinessCommentActivity.businessCommentList_listener=this;
		BusinessActivity.PlaceholderFragment.businessCommentList_listener=this;
		intent = getIntent();
		intent.getStringExtra("text");
		intent.getStringExtra("actionBarTitle");

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView textView = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_title);
		textView.setText("评论");

		session = new SessionManager(getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");
		id_user = session.getUserDetails().get("IdUser");

		// Retrofit client aimed at the Domain stored in the session, logging full requests and
		// responses.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint).build();

		restService = restAdapter.create(WPService.class);
		back_actionBar = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BusinessCommentListActivity.this.finish();

			}
		});

		listView = (ListView) findViewById(R.id.lv_listView);

		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
		makeListItems();
	}

	@Override
	protected void onDestroy() {
		// Each static field is cleared only if it still refers to this instance, so a newer
		// instance that has already registered itself keeps its registration.
		if (BusinessCommentActivity.businessCommentList_listener == this) {
			BusinessCommentActivity.businessCommentList_listener = null;
		}
		if (BusinessActivity.PlaceholderFragment.businessCommentList_listener == this) {
			BusinessActivity.PlaceholderFragment.businessCommentList_listener = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comment:
			intent = new Intent();
			intent.setClass(BusinessCommentListActivity.this,
					BusinessCommentActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a new adapter from the static al_chatForumInfo on every call instead of updating the
	 * old one, so a refresh picks up whatever list was last assigned there. If that list is a List
	 * but not an ArrayList, the adapter constructor's cast throws. The exception is caught and
	 * dropped, and the previous adapter stays in place.
	 */
	private void makeListItems() {
		BaseAdapter selectedAdapter = null;
		try {
			// currentType is reset to the review type just before the test, so the branch always
			// runs and selectedAdapter is non-null by the time notifyDataSetChanged is called.
			currentType = FORUMNOTETYPE_REVIEW;
			if (currentType.equals(FORUMNOTETYPE_REVIEW)) {
				reviewAdapter = new BusinessSimpleAdapter(this, al_chatForumInfo);
				reviewAdapter.fullComment=true;
				listView.setAdapter(reviewAdapter);
				selectedAdapter = reviewAdapter;
			}

			selectedAdapter.notifyDataSetChanged();
		} catch (Exception err) {
			err.getMessage();
		}
	}

	@Override
	public void jobDone() {
		makeListItems();
		
	}

	@Override
	public void jobDone(Object object) {
		
	}

	@Override
	public void jobDone(int postion, String result, String function) {
		
	}

}
