package com.jalridor.hmsh.ui.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.chatforum.db.ChatForumInfo;

import java.util.List;

/**
 * The messages of a thread to read: sender, time and text, the user's own ones on the right.
 */
public class ChatArrayAdapter extends ArrayAdapter<ChatForumInfo> {

	private Activity activity;
	private String id_user;
	private String appName;
	private String username;

	/**
	 * @param id_user  the user's own id, whose messages stand on the right
	 * @param appName  the name shown for messages that carry no sender name
	 * @param username the user's own name
	 */
	public ChatArrayAdapter(Activity activity, List<ChatForumInfo> chats, String id_user, String appName, String username) {
		super(activity, R.layout.chat_array_adapter_item, chats);
		this.activity = activity;
		this.id_user = id_user;
		this.appName = appName;
		this.username = username;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.chat_array_adapter_item, parent, false);
		}
		ChatForumInfo chat = getItem(position);
		boolean own = id_user != null && id_user.equals(chat.getUserid());
		String name = own ? username : chat.getUsername();
		if (name == null || name.length() == 0) {
			name = appName;
		}
		((LinearLayout) convertView).setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
		((TextView) convertView.findViewById(R.id.chat_array_adapter_name)).setText(
				name + "  " + (chat.getDateTime() == null ? "" : chat.getDateTime()));
		TextView message = (TextView) convertView.findViewById(R.id.chat_array_adapter_message);
		message.setText(chat.getMessage());
		message.setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
		return convertView;
	}
}
