/*
 * Backs a grid of group members followed by one or two action cells. The constructor stores the
 * member list and copies every entry's id into the static ids list. getView splits positions at
 * temp: cells before it show a member's name and avatar, and cells from it on show an action icon
 * whose drawable resource id is stored in the entry's icon string. When flag is "1", tapping the
 * last cell flips isShowDelete and redraws the grid. Avatar taps then either open a member's
 * BodyInfoActivity or ask the hosting fragment to remove that member from the group identified by
 * docId.
 */
package com.jalridor.hmsh.chatmsg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.bodyinfo.BodyInfoActivity;
import com.jalridor.hmsh.common.RoundImageView;
import com.jalridor.hmsh.contactgroup.ChatGroupActivity;
import com.jalridor.hmsh.entity.MembersFromChatGroupResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/*
 * 群成员加减操作适配器
 */
public class GridViewAdapter extends BaseAdapter {
	/**
	 * Static, so each new adapter replaces the list every other class sees; it holds one id per
	 * entry in pictures, action-cell entries included.
	 */
	public static List<String> ids;
	public static List<String> ids1;
	/**
	 * Set to "1" just before an action cell opens ChatGroupActivity; nothing in this class resets
	 * it.
	 */
	public static String check_flag;
	public static String check_flag1;
	private Context context;
	private String docId;// 群组docid
	private LayoutInflater inflater;
	/**
	 * Toggled only by the last action cell when flag is "1", and read on every getView call to
	 * decide what avatar taps do.
	 */
	private boolean isShowDelete = false;// 是否显示删除按钮
	RoundImageView image_headicon;
	ImageView image_headicon2;
	TextView text_name;
	ImageView img;
	private String id_user;
	private String login_iduser;
	private String flag;
	/**
	 * Index of the first action cell, recomputed on each getView call from the current count.
	 */
	private int temp;
	ChatMsgGroupActivity.PlaceholderFragment frament;
	private List<MembersFromChatGroupResponse.GroupUser> pictures;

	public GridViewAdapter(String docId,
			List<MembersFromChatGroupResponse.GroupUser> pictures,
			Context context, ChatMsgGroupActivity.PlaceholderFragment frament,
			String flag, String login_iduser) {
		this.frament = frament;
		this.context = context;
		this.docId = docId;
		this.pictures = pictures;
		this.flag = flag;
		this.login_iduser = login_iduser;
		try {
			inflater = LayoutInflater.from(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ids = new ArrayList<String>();
		for (MembersFromChatGroupResponse.GroupUser newPicture : pictures) {
			ids.add(newPicture.getId_user());
		}

	}

	public int getCount() {
		return pictures != null ? pictures.size() : 0;
	}

	public Object getItem(int position) {
		return pictures.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/*
	 * 初始化列表信息，并对相应的操作进行赋值控制
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		final MembersFromChatGroupResponse.GroupUser member = pictures
				.get(position);
		// With flag "1" the list ends in two action cells, otherwise in one. For example, 5
		// entries with flag "1" give temp 3: positions 0 to 2 are members, 3 opens
		// ChatGroupActivity and 4 toggles delete mode.
		if (flag.equals("1")) {
			temp = getCount() - 2;
		} else {
			temp = getCount() - 1;
		}
		if (position < temp) {
			view = inflater.inflate(R.layout.listview_chatgroup_gridviewitem,
					null);
			text_name = (TextView) view.findViewById(R.id.text_name);
			image_headicon = (RoundImageView) view
					.findViewById(R.id.image_headicon);
			img = (ImageView) view.findViewById(R.id.img);
			String name = pictures.get(position).getUsername();
			// Names longer than six characters are cut to their first five, so a seven-character
			// name shows five characters and a six-character name shows in full.
			if (name.length() > 6) {
				text_name.setText(name.substring(0, 5));
			} else {
				text_name.setText(name);
			}	
			ImageView creater = (ImageView) view.findViewById(R.id.creater);
			// Position 0 gets gold, smaller text and has the creater image made visible.
			if(position==0){
				text_name.setTextColor(Color.rgb(191, 145, 83));
				text_name.setTextSize(12);
				creater.setVisibility(View.VISIBLE);
			}
			String icon = member.getIcon();
			if (!TextUtils.isEmpty(icon)) {
				Picasso.with(context).load(icon)
						.placeholder(R.drawable.contact_picture_placeholder)
						.error(R.drawable.contact_picture_placeholder)
						.into(image_headicon);
			} else {
				image_headicon
						.setImageResource(R.drawable.contact_picture_placeholder);
			}
			// The id is stored on the view tag so each click listener reads it from the clicked
			// view, not from the shared id_user field that later rows overwrite.
			id_user = member.getId_user();
			if (isShowDelete) {
				image_headicon.setTag(id_user);
				// The logged-in user's own avatar gets no delete listener, so tapping it in delete
				// mode does nothing.
				if (!id_user.equals(login_iduser)) {
					image_headicon
							.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									frament.doneDeleteMembersFromChatGroupInterface(
											v.getTag().toString(), docId);
								}
							});
				}

			} else {
				image_headicon.setTag(id_user);
				image_headicon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, BodyInfoActivity.class);
						intent.putExtra("id_user", v.getTag().toString());
						context.startActivity(intent);
					}
				});
			}
			// Only other members' img badge follows delete mode; the logged-in user's badge keeps
			// the layout's default visibility.
			if (!id_user.equals(login_iduser)) {		
				img.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
			}
		} else {
			view = inflater.inflate(R.layout.listview_chatgroup_gridviewitem2,
					null);
			image_headicon2 = (ImageView) view
					.findViewById(R.id.image_headicon2);
			// For action cells the icon field carries a drawable resource id as text, which is
			// trimmed and then parsed.
			image_headicon2.setImageResource(Integer.parseInt(member.getIcon()
					.trim()));
			if (flag.equals("1")) {
				if (position == getCount() - 2) {
					image_headicon2
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									check_flag = "1";
									Intent intent = new Intent();
									intent.setClass(context,
											ChatGroupActivity.class);
									intent.putExtra("docId", docId);
									context.startActivity(intent);
								}

							});
				}
				if (position == getCount() - 1) {
					image_headicon2
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Flipping the flag and calling notifyDataSetChanged re-runs
									// getView for every cell, which rebinds avatar listeners and
									// badges for the new mode.
									if (isShowDelete) {
										isShowDelete = false;
									} else {
										isShowDelete = true;
									}
									GridViewAdapter.this
											.notifyDataSetChanged();
								}
							});

				}
			} else {
				if (position == getCount() - 1) {
					image_headicon2
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									check_flag = "1";
									Intent intent = new Intent();
									intent.setClass(context,
											ChatGroupActivity.class);
									intent.putExtra("docId", docId);
									context.startActivity(intent);
								}

							});
				}
			}
		}
		return view;
	}

}
