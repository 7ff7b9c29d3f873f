/*
 * Shows the user's group chats in a list, filled first from a local ORMLite table and then from
 * the server. onCreate gets the DAO, builds a Retrofit service from the session's domain,
 * registers this activity as the group photo listener and in CommonField's activity lists, starts
 * the server fetch, reads the forwarding extras and binds any cached rows. initData's success
 * callback replaces the cached rows with the server list and rebinds the list. Each adapter it
 * builds gets the intent extras text_font, img, fx and sendEntity, which decide whether tapping a
 * row forwards content or opens a chat.
 */
package com.jalridor.hmsh.newgroup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.chatnew.db.DataBaseHelper;
import com.jalridor.hmsh.chatnew.db.UserInfo;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.entity.UsersGroupResponse;
import com.jalridor.hmsh.inter_face.GroupPhotoListener;
import com.jalridor.hmsh.myaddress.SendEntity;

import java.sql.SQLException;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewGroupActivity extends Activity implements GroupPhotoListener {
	ListView listview_newgroup;
	private WPService restService;
	private String sessionId;
	private String endpoint;
	private SessionManager session;

	NewGroupActivity newGroupActivity;
	private WaitDialog waitDialog;
	private String text_font;
	private String img;
	private String fx;
	private SendEntity sendEntity;

	/**
	 * Static DAO and row list, shared by every method here; infos is reused as scratch space by
	 * the query helpers, so its contents depend on the last query run.
	 */
	public static Dao<UserInfo, Integer> chatGroupListInfo;
	private QueryBuilder builder;
	public static List<UserInfo> infos;

	View.OnClickListener actionBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_actionBar:
				finish();
				break;

			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The DAO is fetched before anything else because both the cached display below and
		// initData's callback query it.
		try {
			chatGroupListInfo = DataBaseHelper.getDatabaseHelper(
					NewGroupActivity.this).getStudentDao3();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		waitDialog = new WaitDialog(this);
		setContentView(R.layout.newgroup_listview);

		session = new SessionManager(getApplicationContext());
		this.endpoint = session.getUserDetails().get("Domain");
		this.sessionId = session.getUserDetails().get("SessionId");
		// Requests go to the per-user domain stored in the session, and each call passes the
		// session id.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(this.endpoint).build();
		this.restService = restAdapter.create(WPService.class);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView textView_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		textView_title.setText(getString(R.string.My_Groups));
		setActionBar(actionBar);
		listview_newgroup = (ListView) findViewById(R.id.listview_newgroup);
		listview_newgroup.setDivider(getResources().getDrawable(
				R.drawable.gray_line));
		// The activity registers itself as the GroupPhotoListener, so a call to reload() from elsewhere
		// reloads this list.
		CommonField.groupPhotoListener = this;
		initData();
		// Both lists get this activity and onDestroy removes it from both; the adapter finishes
		// every activity in listActivity1 after forwarding a message, which closes this screen
		// too.
		CommonField.listActivity.add(this);
		CommonField.listActivity1.add(this);

		// These extras are null when the list is opened normally, and a null text_font makes each
		// row open a chat.
		Intent it = getIntent();
		text_font = it.getStringExtra("text_font");
		img = it.getStringExtra("img");
		fx = it.getStringExtra("fx");
		sendEntity = (SendEntity) it.getSerializableExtra("sendEntity");
		Log.e("text_font", text_font + "=");
		Log.e("img", img + "-");
		Log.e("fx", fx + "-");

		AndroidMethod.isNetworkConnected(this);
		// Cached rows are shown straight away; with an empty table the list stays without an
		// adapter until the server answers.
		try {
			infos = chatGroupListInfo.queryForAll();
			if (infos.size() > 0) {
				refreshChatGroupList(infos);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		CommonField.listActivity.remove(this);
		CommonField.listActivity1.remove(this);
		super.onDestroy();
	}

	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
	}

	/**
	 * Shows a progress dialog and fetches the group list; every callback path dismisses the
	 * dialog.
	 */
	public void initData() {
		waitDialog.startProgressDialog(getString(R.string.loading_now));
		restService.getUsersGroupChatList(sessionId,
				new Callback<UsersGroupResponse>() {
					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.Failed), Toast.LENGTH_LONG)
								.show();
						waitDialog.stopProgressDialog();
					}

					@Override
					public void success(UsersGroupResponse response,
							Response arg1) {

						// On success every cached row is deleted before updateTable runs, so
						// updateTable finds an empty table and inserts the whole server list.
						if (response.isSuccess()) {
							try {
								infos = chatGroupListInfo.queryForAll();
								chatGroupListInfo.delete(infos);
							} catch (SQLException e) {

								e.printStackTrace();
							}

							updateTable(response.getTotalList());
							refreshChatGroupList(response.getTotalList());
							Toast.makeText(getApplicationContext(),
									getString(R.string.load_the_success),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.Failed),
									Toast.LENGTH_LONG).show();
						}
						waitDialog.stopProgressDialog();
					}
				});
	}

	/**
	 * A fresh adapter is built on each refresh and given the forwarding extras, so each binding
	 * uses the mode this activity was opened with.
	 */
	private void refreshChatGroupList(List<UserInfo> response) {
		listview_newgroup.setAdapter(new NewGroupAdapter(this, response,
				text_font, this, img, fx, sendEntity));
	}

	/**
	 * 插入数据
	 */
	private void updateTable(List<UserInfo> response) {
		// With an empty table each entry is created directly; otherwise only entries whose docId
		// is not stored yet are added. For example, a server list of three groups with one already
		// cached inserts two rows.
		try {
			if (chatGroupListInfo.queryForAll().size() == 0) {
				for (UserInfo chatForumInfo : response) {
					chatGroupListInfo.create(chatForumInfo);
				}
				return;
			} else {
				compareToUpdateOrInsertDb(response);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将数据库中还没有的数据增加到数据库
	 */
	private void compareToUpdateOrInsertDb(List<UserInfo> response) {
		try {
			// Each server entry is looked up by docId and created only when the lookup finds no
			// row.
			for (UserInfo resp : response) {
				infos = searchDataByChatForumInfo(resp);
				if (null != infos && infos.size() > 0) {
					continue;
				} else {
					chatGroupListInfo.create(resp);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 根据docId搜索数据
	 */
	private List<UserInfo> searchDataByChatForumInfo(UserInfo chatForumInfo) {
		// The query filters the docId column for the entry's docId; the result is also stored in
		// the shared infos field.
		try {
			builder = chatGroupListInfo.queryBuilder();
			builder.where().eq("docId",
					chatForumInfo.getDocId());
			infos = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * GroupPhotoListener callback: a reload from elsewhere fetches the list from the server again.
	 */
	@Override
	public void reload() {
		initData();
	}
}
