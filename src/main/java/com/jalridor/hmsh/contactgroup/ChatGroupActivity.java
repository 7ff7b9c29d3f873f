/*
 * Loads the user's contacts from the server, lets the user tick some, and sends their ids with
 * addMembersToChatGroup. docId sets the mode throughout: the title, whether contacts already in
 * GridViewAdapter.ids are hidden, and what follows a successful reply. Ticks live in checkedIds,
 * which the row click toggles, the adapter reads to draw check boxes, and addMembers and
 * openGroupChat read on confirm. Each network call shows the wait dialog and closes it on both
 * success and failure.
 */
package com.jalridor.hmsh.contactgroup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.chatmsg.GridViewAdapter;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.entity.AddGroupRequest;
import com.jalridor.hmsh.entity.AddGroupResponse;
import com.jalridor.hmsh.rest.ContactListNewResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Picks contacts for a group chat. Without the extra "docId" the picked contacts start a new group
 * and its chat opens; with it they join that group and the group settings screen reloads.
 */
public class ChatGroupActivity extends Activity {
	private WPService restService;
	private String sessionId;
	private String docId;
	private WaitDialog waitDialog;
	private ListView listView_contacts;
	private List<ContactListNewResponse.User> contacts = new ArrayList<ContactListNewResponse.User>();
	/**
	 * Ids of the ticked contacts in the order they were ticked; it holds no duplicates because a
	 * second tap removes the id.
	 */
	private List<String> checkedIds = new ArrayList<String>();
	private ContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group);
		// Null when no docId extra was sent, which means a new group is to be made.
		docId = getIntent().getStringExtra("docId");
		SessionManager session = new SessionManager(getApplicationContext());
		sessionId = session.getUserDetails().get("SessionId");
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL)
				.setEndpoint(session.getUserDetails().get("Domain")).build();
		restService = restAdapter.create(WPService.class);
		waitDialog = new WaitDialog(this);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		TextView textView_title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		textView_title.setText(getString(docId == null ? R.string.Initiate_a_group_chat : R.string.Group_of_persons));
		TextView textView_title11 = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title11);
		textView_title11.setText(getString(R.string.sure));
		LinearLayout back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout title_linner = (LinearLayout) actionBar.getCustomView().findViewById(R.id.title_linner);
		// The right side of the action bar, labelled with R.string.sure, is the confirm button.
		title_linner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMembers();
			}
		});

		listView_contacts = (ListView) findViewById(R.id.listView_contacts);
		adapter = new ContactAdapter();
		listView_contacts.setAdapter(adapter);
		listView_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String id_user = contacts.get(position).getId_user();
				// Toggles the tick: remove returns false when the id was not there, and only then
				// is it added. Tapping the same user twice leaves checkedIds as it was.
				if (!checkedIds.remove(id_user)) {
					checkedIds.add(id_user);
				}
				// Redraws the rows so each check box follows checkedIds.
				adapter.notifyDataSetChanged();
			}
		});
		loadContacts();
	}

	private void loadContacts() {
		waitDialog.startProgressDialog(getString(R.string.loading_now));
		restService.getContactList(sessionId, new Callback<ContactListNewResponse>() {
			@Override
			public void success(ContactListNewResponse result, Response response) {
				waitDialog.stopProgressDialog();
				// The list is rebuilt from the reply; on failure the earlier list stays.
				contacts.clear();
				if (result != null && result.getList() != null) {
					for (ContactListNewResponse.User user : result.getList()) {
						// Members already in the group are not offered again.
						if (docId == null || GridViewAdapter.ids == null
								|| !GridViewAdapter.ids.contains(user.getId_user())) {
							contacts.add(user);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void failure(RetrofitError error) {
				waitDialog.stopProgressDialog();
				Toast.makeText(getApplicationContext(), getString(R.string.Failed), Toast.LENGTH_LONG).show();
			}
		});
	}

	private void addMembers() {
		// Nothing is sent when no contact is ticked; the user is only told to choose members.
		if (checkedIds.size() == 0) {
			Toast.makeText(this, getString(R.string.choose_group_members), Toast.LENGTH_SHORT).show();
			return;
		}
		AddGroupRequest request = new AddGroupRequest();
		// docId is null in new-group mode, so the same request both makes a group and adds to an
		// existing one.
		request.setDocId(docId);
		request.setUserids(checkedIds);
		waitDialog.startProgressDialog(getString(R.string.Submiting));
		restService.addMembersToChatGroup(sessionId, request, new Callback<AddGroupResponse>() {
			@Override
			public void success(AddGroupResponse result, Response response) {
				waitDialog.stopProgressDialog();
				// A reply without success counts as failure and keeps the screen open with the
				// ticks kept, so the user can confirm again.
				if (result == null || !result.isSuccess()) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed), Toast.LENGTH_LONG).show();
					return;
				}
				if (docId == null) {
					// The reply carries the new group's id, which becomes the chat target.
					openGroupChat(result.getDocId());
				} else if (CommonField.chatMsgGroupListener != null) {
					CommonField.chatMsgGroupListener.flushGroupInfo();
				}
				// Closes the picker in both modes, after the chat has been started for a new
				// group.
				finish();
			}

			@Override
			public void failure(RetrofitError error) {
				waitDialog.stopProgressDialog();
				Toast.makeText(getApplicationContext(), getString(R.string.Failed), Toast.LENGTH_LONG).show();
			}
		});
	}

	/** Opens the new group's chat, named after its picked members. */
	private void openGroupChat(String newDocId) {
		// Names the chat after the ticked contacts in list order, not tick order, joined by "、":
		// ticking B then A from a list A, B gives "A、B".
		StringBuilder name = new StringBuilder();
		for (ContactListNewResponse.User user : contacts) {
			if (checkedIds.contains(user.getId_user())) {
				if (name.length() > 0) {
					name.append("、");
				}
				name.append(showName(user));
			}
		}
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("to", newDocId);
		intent.putExtra("name", name.toString());
		intent.putExtra("actionbar_name", name.toString());
		intent.putExtra("appid", "1");
		intent.putExtra("flag", "1");
		startActivity(intent);
	}

	/**
	 * Uses the published name, falling back to the user name when the published name is null or
	 * empty.
	 */
	public static String showName(ContactListNewResponse.User user) {
		return TextUtils.isEmpty(user.getPublishedname()) ? user.getUsername() : user.getPublishedname();
	}

	private class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position serves as one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row may be reused, so every field below is set on each call, not only
			// when the row is inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.activity_chat_group_item, parent, false);
			}
			ContactListNewResponse.User user = contacts.get(position);
			ImageView imageView_icon = (ImageView) convertView.findViewById(R.id.imageView_icon);
			if (!TextUtils.isEmpty(user.getIcon())) {
				Picasso.with(ChatGroupActivity.this).load(user.getIcon())
						.placeholder(R.drawable.contact_picture_placeholder)
						.error(R.drawable.contact_picture_placeholder)
						.into(imageView_icon);
			} else {
				// Without an icon, any pending load into this recycled image view is cancelled;
				// otherwise it could finish later and show the previous user's picture.
				Picasso.with(ChatGroupActivity.this).cancelRequest(imageView_icon);
				imageView_icon.setImageResource(R.drawable.contact_picture_placeholder);
			}
			TextView textView_name = (TextView) convertView.findViewById(R.id.textView_name);
			textView_name.setText(showName(user));
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			// The tick comes from checkedIds, not from the recycled check box's own state.
			checkBox.setChecked(checkedIds.contains(user.getId_user()));
			return convertView;
		}
	}
}
