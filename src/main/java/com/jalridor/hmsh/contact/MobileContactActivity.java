package com.jalridor.hmsh.contact;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.chatnew.db.ContactListInfo;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.entity.RecommendFriendResponse;
import com.jalridor.hmsh.entity.UsersByContactsNewResponse;
import com.jalridor.hmsh.entity.UsersByContactsRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * "Phone contacts": the people of the phone's address book who use the app and are not friends
 * yet, by pinyin letter; the add icon opens their profile to send a friend request. The last list
 * is kept in the RecommendFriend table and shown until the server's answer arrives.
 */
public class MobileContactActivity extends Activity {
	private WPService restService;
	private String sessionId;
	private ListView listView_mobile;
	private RecommendFriendAdapter adapter;
	private Dao<MyFriend, Integer> friendDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_contact);
		SessionManager session = new SessionManager(getApplicationContext());
		sessionId = session.getUserDetails().get("SessionId");
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL)
				.setEndpoint(session.getUserDetails().get("Domain")).build();
		restService = restAdapter.create(WPService.class);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView textView_title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		textView_title.setText(getString(R.string.visit_add));
		LinearLayout back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView_mobile = (ListView) findViewById(R.id.listView_mobile);
		adapter = new RecommendFriendAdapter(this, new ArrayList<MyFriend>());
		listView_mobile.setAdapter(adapter);
		try {
			friendDao = RecmmendFriendDatabaseHelper.getDatabaseHelper(this).getStudentDao();
			adapter.updateListView(sortList(friendDao.queryForAll()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		loadRecommendFriends();
	}

	private void loadRecommendFriends() {
		List<ContactListInfo> phoneContacts = MobileContactReceiver.mobileContacts4;
		if (phoneContacts == null || phoneContacts.size() == 0) {
			phoneContacts = AndroidMethod.fetchContactInformationV2(getContentResolver());
		}
		List<UsersByContactsRequest.MobileContact> contacts = new ArrayList<UsersByContactsRequest.MobileContact>();
		if (phoneContacts != null) {
			for (ContactListInfo item : phoneContacts) {
				UsersByContactsRequest.MobileContact c = new UsersByContactsRequest.MobileContact();
				c.setContact_id(item.getContact_id());
				c.setName(item.getName());
				List<String> mobiles = new ArrayList<String>();
				if (item.getNumber() != null && item.getNumber().length() > 0) {
					mobiles.add(item.getNumber());
				}
				c.setMobilenums(mobiles);
				List<String> emails = new ArrayList<String>();
				if (item.getEmail() != null && item.getEmail().length() > 0) {
					emails.add(item.getEmail());
				}
				c.setPersonalemails(emails);
				contacts.add(c);
			}
		}
		UsersByContactsRequest request = new UsersByContactsRequest();
		request.setContacts(contacts);
		restService.getRecommendFriend(sessionId, request, new Callback<RecommendFriendResponse>() {
			@Override
			public void success(RecommendFriendResponse result, Response response) {
				List<MyFriend> friends = new ArrayList<MyFriend>();
				if (result != null && result.getItems() != null) {
					for (UsersByContactsNewResponse.ContactMsgNew item : result.getItems()) {
						if (!item.isFriend()) {
							friends.add(toMyFriend(item));
						}
					}
				}
				saveFriends(friends);
				adapter.updateListView(sortList(friends));
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(getApplicationContext(), getString(R.string.Failed), Toast.LENGTH_LONG).show();
			}
		});
	}

	private MyFriend toMyFriend(UsersByContactsNewResponse.ContactMsgNew item) {
		MyFriend friend = new MyFriend();
		friend.setId_user(item.getId_user());
		friend.setDocId(item.getDocId());
		// The name the phone's address book gives, else the user's own name.
		String name = item.getYour_name();
		if (name == null || name.length() == 0) {
			name = item.getPublishedname();
		}
		if (name == null || name.length() == 0) {
			name = item.getUsername();
		}
		friend.setName(name == null ? "" : name);
		friend.setHeadurl(item.getProfilePic());
		friend.setMobile_number(item.getMobilenum());
		friend.setEmail(item.getPersonalemail());
		friend.setContact_id(item.getYour_contact_id());
		friend.setFriend(item.isFriend());
		return friend;
	}

	/** Replaces the kept list with the new one. */
	private void saveFriends(List<MyFriend> friends) {
		if (friendDao == null) {
			return;
		}
		try {
			friendDao.delete(friendDao.queryForAll());
			for (MyFriend friend : friends) {
				friendDao.create(friend);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Orders by pinyin head letter, as the adapter's letter headers need. */
	private List<MyFriend> sortList(List<MyFriend> friends) {
		Collections.sort(friends, new Comparator<MyFriend>() {
			@Override
			public int compare(MyFriend a, MyFriend b) {
				return util.getPinYinHeadChar(a.getName()).toUpperCase()
						.compareTo(util.getPinYinHeadChar(b.getName()).toUpperCase());
			}
		});
		return friends;
	}
}
