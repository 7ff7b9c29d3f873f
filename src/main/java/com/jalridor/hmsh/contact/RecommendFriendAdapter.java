/*
 * Feeds a ListView of recommended MyFriend entries. Each row shows an avatar, a name and an add
 * button, with a letter header where the head letter changes from the previous row. The add button
 * opens BodyInfoActivity for that entry's id_user. updateListView swaps in a new list and triggers
 * a redraw.
 */
package com.jalridor.hmsh.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.bodyinfo.BodyInfoActivity;
import com.jalridor.hmsh.common.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecommendFriendAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<MyFriend> list;
	Context context;

	public RecommendFriendAdapter(Context context, List<MyFriend> info) {
		inflater = LayoutInflater.from(context);
		this.list = info;
		this.context = context;
	}

	public void updateListView(List<MyFriend> data) {
		this.list = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		final MyFriend doc = (MyFriend) getItem(position);
		// A new row is inflated on each call and convertview is not reused, so every widget starts
		// from the contact_list_item4 layout.
		convertview = inflater.inflate(R.layout.contact_list_item4, parent,
				false);// 每个view都是不同的contact_list_item
		// 控件初始化
		TextView vip_friend_letter = (TextView) convertview
				.findViewById(R.id.vip_friend_letter);
		vip_friend_letter.setTextColor(Color.BLACK);
		TextView vip_friend_name = (TextView) convertview
				.findViewById(R.id.vip_friend_item_name);
		RoundImageView vip_friend_item_logo = (RoundImageView) convertview
				.findViewById(R.id.vip_friend_item_logo);
		
			ImageView add_button_icon = (ImageView) convertview
					.findViewById(R.id.add_button_icon);

			// 联系人属性
			String icon = doc.getHeadurl();
			String name = doc.getName();
			final String  id_user = doc.getId_user();

			// Null or empty head URLs go straight to the placeholder. Otherwise Picasso shows the
			// placeholder while loading and on error.
			if (!TextUtils.isEmpty(icon)) {
				Picasso.with(context).load(icon)
						.placeholder(R.drawable.contact_picture_placeholder)
						.error(R.drawable.contact_picture_placeholder)
						.into(vip_friend_item_logo);
			} else {
				vip_friend_item_logo
						.setImageResource(R.drawable.contact_picture_placeholder);
			}
			// 昵称
			vip_friend_name.setText(name);
			// The group letter is the first character of util.getPinYinHeadChar for the name,
			// upper-cased.
			char title = util.getPinYinHeadChar(name).toUpperCase()
					.substring(0, 1).charAt(0);
			String title1 = title + "";
			title1 = title1.toUpperCase();

			// 上一个汉字拼音的首字母，第一个则为空
			String lastTitle = "";
			// The first row compares against an empty value, so it always shows its letter header.
			// Later rows show one only when their letter differs from the row above; for example,
			// A, A, B gives headers on rows 0 and 2.
			if ((position - 1) >= 0) {
				char title2 = util.getPinYinHeadChar(list.get(position - 1)
						.getName()).toUpperCase().substring(0, 1).charAt(0);
				lastTitle = title2 + "";
			}
			// 首字母与上一项不同便视为新组，显示组名
			if (!lastTitle.equals(title1)) {
				vip_friend_letter.setText(title1);
				vip_friend_letter.setVisibility(View.VISIBLE);
			} else {
				vip_friend_letter.setVisibility(View.GONE);
			}
			// 设置正常情况下的item和自动添加的内容
			add_button_icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent  intent2bodyinfo=new Intent();
					intent2bodyinfo.setClass(context, BodyInfoActivity.class);
					intent2bodyinfo.putExtra("id_user", id_user);
					context.startActivity(intent2bodyinfo);
				}
			});

		
		return convertview;

	}

}
