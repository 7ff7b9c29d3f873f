/*
 * Shows a chat group's members as a grid of avatars, followed by two control cells: one to add
 * members and one to switch delete mode on and off. The constructor copies every entry's user id
 * into the static ids list. getView inflates a new cell on each call. Member cells show the name
 * and avatar, and a tap either opens the member's profile or, in delete mode, asks the fragment to
 * remove that member. Tapping the last cell flips isShowDelete and calls notifyDataSetChanged, so
 * every visible cell is rebound in the new mode. The list must end with two control entries whose
 * getIcon text is an integer drawable id.
 */
package com.jalridor.hmsh.issuenews;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.bodyinfo.BodyInfoActivity;
import com.jalridor.hmsh.chatmsg.ChatMsgGroupActivity;
import com.jalridor.hmsh.common.RoundImageView;
import com.jalridor.hmsh.contactgroup.ChatGroupActivity;
import com.jalridor.hmsh.entity.MembersFromChatGroupResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class IssueNewsGridViewAdapter extends BaseAdapter {

	TextView text_name;
	RoundImageView image_headicon;
	ImageView image_headicon2;
	ImageView img;
	private LayoutInflater inflater;
	private String docId;
	private Context context;
	/**
	 * Static, so it is shared by all instances. Each constructor call replaces it with the ids of
	 * every entry in the list, including the two control entries.
	 */
	public static List<String> ids;
	public static List<String> ids1;
	public static String check_flag;
	public static String check_flag1;
	private List<MembersFromChatGroupResponse.GroupUser> pictures;
	private String id_user;
	/**
	 * Starts false. Only the last cell's click flips it, and getView reads it for each member
	 * cell.
	 */
	private boolean isShowDelete=false;
	private String flag;
	private String login_iduser;
	ChatMsgGroupActivity.PlaceholderFragment frament;
	/**
	 * listGroupUser must be non-null here because the loop below walks it, even though getCount
	 * would tolerate null. flag must also be non-null, because getView calls flag.equals on the
	 * control cells.
	 */
	public IssueNewsGridViewAdapter(String docId,List<MembersFromChatGroupResponse.GroupUser> listGroupUser,
			Context context,ChatMsgGroupActivity.PlaceholderFragment placeholderFragment,String f,String loginIduser) {
		this.frament=placeholderFragment;
		this.context = context;
		this.docId = docId;
		this.pictures = listGroupUser;	
		flag=f;
		login_iduser=loginIduser;
		inflater = LayoutInflater.from(context);
		ids=new ArrayList<>();
		for(MembersFromChatGroupResponse.GroupUser group:pictures){
			ids.add(group.getId_user());
		}
	}

	@Override
	public int getCount() {
		return pictures != null ? pictures.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MembersFromChatGroupResponse.GroupUser doc = pictures.get(position);

		// 最后两项为添加成员和删除模式切换按钮
		if (position < getCount() - 2) {
			// A new view is inflated instead of reusing convertView, so a listener attached in one
			// mode never carries over into a cell bound in the other mode.
			convertView = inflater.inflate(R.layout.listview_chatgroup_gridviewitem, null);
			text_name= (TextView) convertView.findViewById(R.id.text_name);

			image_headicon= (RoundImageView) convertView.findViewById(R.id.image_headicon);
			img=(ImageView)convertView.findViewById(R.id.img);
			String name=pictures.get(position).getUsername();
			// A name longer than 8 characters shows only its first 8; a 10-character name loses
			// its last 2.
			if(name.length()>8){
				text_name.setText(name.substring(0, 8));
			}else{
				text_name.setText(name);
			}

			String icon = doc.getIcon();
			if (!TextUtils.isEmpty(icon)) {
				Picasso.with(context).load(icon).
						placeholder(R.drawable.contact_picture_placeholder).
						error(R.drawable.contact_picture_placeholder).into(image_headicon);
			} else {
				image_headicon.setImageResource(R.drawable.contact_picture_placeholder);
			}
			 // id_user is a field that every call overwrites. The click handlers read the view's
			 // tag instead, so each handler gets its own cell's id.
			 id_user=doc.getId_user();
			if(isShowDelete){
			image_headicon.setTag(id_user);
			// In delete mode, the logged-in user's own avatar gets no listener, so tapping it does
			// nothing.
			if(!id_user.equals(login_iduser)){
			image_headicon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//删除群成员接口回调
					frament.doneDeleteMembersFromChatGroupInterface(v.getTag().toString(),docId);
				}
			});
			}
			}else{
				image_headicon.setTag(id_user);
				image_headicon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//跳转到个人详情 
						Intent intent = new Intent();
						intent.setClass(context, BodyInfoActivity.class);
						intent.putExtra("id_user", v.getTag().toString());
						context.startActivity(intent);
					}
				});
				
			}
			
			// The delete marker is only shown or hidden for other members. The logged-in user's
			// marker keeps its layout default.
			if(!id_user.equals(login_iduser)){
			if(isShowDelete){
				img.setVisibility(View.VISIBLE);
			}else{
				img.setVisibility(View.GONE);
			}
		}	
		} else {
			convertView = inflater.inflate(R.layout.listview_chatgroup_gridviewitem2, null);
			image_headicon2= (ImageView) convertView.findViewById(R.id.image_headicon2);						
			
			// When flag is not "1", the toggle cell is made invisible, which keeps its slot in the
			// grid, and only the add icon is drawn. With "1", both control icons are drawn.
			if(!flag.equals("1")){
				if(position==getCount()-1){
					image_headicon2.setVisibility(View.INVISIBLE);
				}else{
					// The icon text is trimmed and parsed as an int resource id. Non-numeric text
					// throws NumberFormatException.
					image_headicon2.setImageResource(Integer.parseInt(doc.getIcon().trim()));
				}
			}else{
				image_headicon2.setImageResource(Integer.parseInt(doc.getIcon().trim()));
			}
			if(position==getCount()-2){
				image_headicon2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// This static flag is set to "1" before opening the add-member screen,
						// where other code can read it.
						check_flag="1";					
						//添加成员
						Intent intent = new Intent();
						intent.setClass(context, ChatGroupActivity.class);
						intent.putExtra("docId", docId);
						context.startActivity(intent);
					}
				});
			}
			
			if(position==getCount()-1){
				image_headicon2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// 切换删除模式
						if(isShowDelete){
							isShowDelete=false;
						}else{
							isShowDelete=true;
						}
						notifyDataSetChanged();
						
					}
				});
			}
		}
		return convertView;
	}
}
