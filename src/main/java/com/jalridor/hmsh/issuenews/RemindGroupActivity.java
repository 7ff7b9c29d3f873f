/*
 * Shows the user's contacts as a multiple-choice list for a post's reminder. onCreate fetches them
 * with the session's Domain as endpoint and its SessionId, with a wait dialog shown until either
 * callback runs. Each contact is added to contacts and to the adapter together, so row i of the
 * list is always contacts[i]. Contacts whose id appears in IssueNewsGridViewAdapter.ids1 start
 * checked. sure() turns the checked rows into the static checkedList, which the static accessors
 * expose after this screen is gone.
 */
package com.jalridor.hmsh.issuenews;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.contactgroup.ChatGroupActivity;
import com.jalridor.hmsh.rest.ContactListNewResponse;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Picks the contacts to remind of a new post. "Sure" keeps the picked ones (getCheckedId,
 * getCheckedList) and returns "result" = "back"; leaving otherwise changes nothing. The ones
 * picked before (IssueNewsGridViewAdapter.ids1) start checked.
 */
public class RemindGroupActivity extends Activity {
	/**
	 * Static and replaced only by sure(), so it keeps the last confirmed picks across visits to
	 * this screen.
	 */
	private static ArrayList<CheckedImg> checkedList = new ArrayList<CheckedImg>();
	private ArrayList<ContactListNewResponse.User> contacts = new ArrayList<ContactListNewResponse.User>();
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private WaitDialog waitDialog;

	/**
	 * A contact picked for the reminder: its user id, name and avatar.
	 */
	public static class CheckedImg {
		public String id;
		public String name;
		public String touxiang;
	}

	/**
	 * Ids come in list order; with no picks the array is empty, not null.
	 */
	public static String[] getCheckedId() {
		String[] ids = new String[checkedList.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = checkedList.get(i).id;
		}
		return ids;
	}

	/**
	 * Returns the list itself, so a caller's changes show in later getCheckedId calls until sure()
	 * replaces it.
	 */
	public static ArrayList<CheckedImg> getCheckedList() {
		return checkedList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_group);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText(getString(R.string.remind_who));
		TextView textView_title11 = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title11);
		textView_title11.setText(getString(R.string.sure));
		actionBar.getCustomView().findViewById(R.id.back_actionBar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBar.getCustomView().findViewById(R.id.title_linner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sure();
			}
		});

		listView = (ListView) findViewById(R.id.listView_remind);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
		listView.setAdapter(adapter);
		waitDialog = new WaitDialog(this);

		SessionManager session = new SessionManager(getApplicationContext());
		String endpoint = session.getUserDetails().get("Domain");
		String sessionId = session.getUserDetails().get("SessionId");
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint).build();
		WPService restService = restAdapter.create(WPService.class);
		// Shown before the request and stopped in both success and failure, so it never stays up
		// after a reply.
		waitDialog.startProgressDialog(getString(R.string.loading_now));
		restService.getContactList(sessionId, new Callback<ContactListNewResponse>() {
			@Override
			public void success(ContactListNewResponse result, Response response) {
				waitDialog.stopProgressDialog();
				if (result != null && result.getList() != null) {
					for (ContactListNewResponse.User user : result.getList()) {
						contacts.add(user);
						adapter.add(ChatGroupActivity.showName(user));
						// A null ids1 means nothing was picked before. contacts.size() - 1 is the
						// row just added: the third contact gets row 2.
						if (IssueNewsGridViewAdapter.ids1 != null && IssueNewsGridViewAdapter.ids1.contains(user.getId_user())) {
							listView.setItemChecked(contacts.size() - 1, true);
						}
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				waitDialog.stopProgressDialog();
				// The error's message is appended to the "Failed" text.
				Toast.makeText(getApplicationContext(), getString(R.string.Failed) + error.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}

	private void sure() {
		// A new list is made instead of clearing the old one, so a list obtained earlier through
		// getCheckedList keeps its old contents.
		checkedList = new ArrayList<CheckedImg>();
		for (int i = 0; i < contacts.size(); i++) {
			// Checked state is read by index, which matches contacts because both were filled
			// together.
			if (listView.isItemChecked(i)) {
				CheckedImg checkedImg = new CheckedImg();
				checkedImg.id = contacts.get(i).getId_user();
				checkedImg.name = ChatGroupActivity.showName(contacts.get(i));
				checkedImg.touxiang = contacts.get(i).getIcon();
				checkedList.add(checkedImg);
			}
		}
		Intent intent = new Intent();
		// "back" is the only value ever returned; the picks travel through the static list.
		intent.putExtra("result", "back");
		setResult(RESULT_OK, intent);
		finish();
	}
}
