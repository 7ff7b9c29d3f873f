/*
 * Backs the group-settings list, and each row's role depends on its position. When flag is "1",
 * row 0 opens a rename dialog and row 1 opens the group photo screen. Row 2 shows a mute switch in
 * place of its content text and image. Renaming writes the static click_flag and groupNameString,
 * updates the local ChatNewListInfo row and refreshes other screens through CommonField globals.
 * Toggling the switch pushes an "M" or "U" action to the activity, reloads the chat list and syncs
 * when the network is up.
 */
package com.jalridor.hmsh.chatmsg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.kyleduo.switchbutton.SwitchButton;
import com.jalridor.hmsh.ImagePaperBigActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.chatnew.db.ChatNewListInfo;
import com.jalridor.hmsh.chatnew.db.DataBaseHelper;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.RoundImageView;
import com.jalridor.hmsh.inter_face.ChatMsgGroupListener;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChatMsgGroupAdapter extends ArrayAdapter<ChatMsgInfoItem> {

	private Context ctx;
	ChatMsgGroupActivity chatMsgGroupActivity ;
	private String docId;
	/**
	 * Static, so the value set by a rename stays visible to other code after this adapter is gone.
	 */
	public static  String click_flag ;
	private String flag;
	EditText group_name;
	public static String groupNameString;
	private ChatMsgGroupListener chatMsgGroupListener;

	public ChatMsgGroupAdapter(Context context, ArrayList<ChatMsgInfoItem> docs, ChatMsgGroupActivity chatMsgGroupActivity, String docId,String flag) {
		super(context, R.layout.listview_chatgroup_item, docs);
		this.docId = docId;
		this.ctx = context;
		this.chatMsgGroupActivity = chatMsgGroupActivity;
		this.flag = flag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		final ChatMsgInfoItem doc = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the view
		ViewHolder holder;
		// Inflates only when no recycled view is given. A recycled view keeps its holder in the
		// tag, so every per-row setting below must be reapplied on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_chatgroup_item, parent, false);
			holder = new ViewHolder(convertView,position);
		    convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String icon = doc.getImgUrl();

		ViewHolder viewholder = holder;
		// Made visible for every row, then hidden again near the end for all rows except position
		// 1.
		viewholder.icon_groupicon.setVisibility(View.VISIBLE);
		if((!TextUtils.isEmpty(icon))){
		 	  Picasso.with(ctx)
						.load(icon)
						.placeholder(R.drawable.contact_picture_placeholder)   // optional
						.error(R.drawable.contact_picture_placeholder)      // optional
						.into(viewholder.icon_groupicon);

            viewholder.icon_groupicon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, ImagePaperBigActivity.class);
					intent.putExtra("url", icon);
					ctx.startActivity(intent);
				}
			});
		}else{
			viewholder.icon_groupicon.setImageResource(R.drawable.contact_picture_placeholder);
		}

		// The order matters: setOnClickListener makes a view clickable even with a null listener,
		// so setClickable(false) must come after it for a recycled row to stop responding.
		convertView.setOnClickListener(null);
		convertView.setClickable(false);
		// flag must not be null, or equals throws.
		if (flag.equals("1")) {
			if (position == 0) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final LinearLayout loginLayout = (LinearLayout) chatMsgGroupActivity
								.getLayoutInflater().inflate(
										R.layout.change_name_dialog, null);
						// 取出EditText用于取值
						group_name = (EditText) loginLayout.findViewById(R.id.group_name);
						String name_str = doc.getContent();
						// The "unnamed" placeholder is shown to the user as an empty box instead
						// of as editable text.
						if (name_str.equals(ctx.getString(R.string.unnamed))) {
							group_name.setText("");
						} else {
							group_name.setText(name_str);
							// Places the cursor after the existing name.
							group_name.setSelection(name_str.length());
						}
						new AlertDialog.Builder(ctx)
								.setTitle(ctx.getString(R.string.Group_name)).setView(loginLayout)
								// 为对话框设置按钮
								.setPositiveButton(ctx.getString(R.string.sure), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												click_flag = "1";
												groupNameString = group_name.getText().toString();
												// Must run before flushGroupInfo, because
												// chatMsgGroupListener stays null until this call
												// stores CommonField's listener.
												getInstatanceNewGroupActivity(CommonField.chatMsgGroupListener);
												chatMsgGroupListener.flushGroupInfo();
												selectDateByDocid(groupNameString);
												CommonField.chatNewFrangment.reloadBuddyList1();
												CommonField.chatActivity.setactionbarTitle(groupNameString);
											}
										}).setNegativeButton(ctx.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										}).show();
					}
				});
			}
			if (position == 1) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ctx, GroupPhotoActivity.class);
						intent.putExtra("docId", docId);
						ctx.startActivity(intent);
					}
				});
			}
		}
		// Both branches set all three views, so a recycled row never keeps another position's
		// layout.
		if (position == 2) {
			viewholder.sb_ios.setVisibility(View.VISIBLE);
			viewholder.textView_group_content.setVisibility(View.GONE);
			viewholder.imageView_group.setVisibility(View.GONE);
		} else {
			viewholder.sb_ios.setVisibility(View.GONE);
			viewholder.textView_group_content.setVisibility(View.VISIBLE);
			viewholder.imageView_group.setVisibility(View.VISIBLE);
		}
		// Reads the database row on every getView call, once for each row bound.
		ChatNewListInfo listInfo = chatMsgGroupActivity.doneChatNewListInfoDb();
		String muteStatus = listInfo == null ? null : listInfo.getMuteStatus();
		// Detaching the listener first keeps the setChecked calls below from firing
		// onCheckedChanged and sending a mute action.
		viewholder.sb_ios.setOnCheckedChangeListener(null);
		// Only the exact text "true" leaves the switch off; null, blank or any other value turns
		// it on.
		if (muteStatus != null && muteStatus.trim().length()>0) {
			if (muteStatus.equals("true")) {
				viewholder.sb_ios.setChecked(false);
			} else {
				viewholder.sb_ios.setChecked(true);
			}
		} else {
			viewholder.sb_ios.setChecked(true);
		}

		viewholder.sb_ios.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				String action = "";
				// On means unmuted ("U") and off means muted ("M"), the reverse of the stored
				// "true" muteStatus.
				if (isChecked) {
					action = "U";
				} else {
					action = "M";
				}
				chatMsgGroupActivity.setForumnoteAction(action);
				chatMsgGroupActivity.setChatNewListAction(action);
				Log.e("muteStatus","chatMsgGroupActivity");
			    CommonField.chatNewFrangment.reloadBuddyList1();
				Boolean isNetworkOk = AndroidMethod.isNetworkOk(ctx);
				Log.e("muteStatus","isNetworkOk:"+isNetworkOk);
			    // The local activity and list updates above always happen; the sync call runs only
			    // when the network is up.
			    if(isNetworkOk){
					CommonField.chatNewFrangment.doneChatDel(ctx);
				}
			}
		});


		viewholder.textView_group_title.setText(doc.getTitle());
		viewholder.textView_group_content.setText(doc.getContent());
		
		if(position != 1)
		{
            viewholder.icon_groupicon.setVisibility(View.GONE);

		}
		return convertView;
	}
	/**
	 * Sets the subject of the first ChatNewListInfo row whose docId matches and does nothing when
	 * no row matches. A SQLException is only printed.
	 */
	private void selectDateByDocid(String groupName) {
		try {
			Dao<ChatNewListInfo, Integer> stuDao = DataBaseHelper.getDatabaseHelper(ctx).getStudentDao();
			List<ChatNewListInfo> list = stuDao.queryForEq("docId", docId);
			if(list != null && list.size() > 0){
				ChatNewListInfo info = list.get(0);
				info.setSubject(groupName);
				stuDao.update(info);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	class ViewHolder {
		TextView textView_group_title;
		TextView textView_group_content;
		ImageView imageView_group;
		RoundImageView icon_groupicon;
		SwitchButton sb_ios;
		public ViewHolder(View convertView,int position) {
			textView_group_title = (TextView) convertView.findViewById(R.id.textView_group_title);
			textView_group_content = (TextView) convertView.findViewById(R.id.textView_group_content);
			imageView_group = (ImageView) convertView.findViewById(R.id.imageView_group);
			icon_groupicon = (RoundImageView) convertView.findViewById(R.id.icon_groupicon);
			sb_ios = (SwitchButton) convertView.findViewById(R.id.sb_ios);
		}
	}

	/**
	 * Despite its name, only stores the listener that the rename handler calls.
	 */
	public void getInstatanceNewGroupActivity(ChatMsgGroupListener chatMsgGroupListener){
		this.chatMsgGroupListener = chatMsgGroupListener;
	}
}
