/*
 * Feeds a ListView of ContactNew items in which the first rows are fixed entry rows and the rest
 * are contacts with a letter header, avatar, status line and action buttons. zhuanfashara_flag
 * sets the entry rows. "0" gives three: new friends with an optional count badge, phone contacts,
 * and groups. "1" gives one: groups. Contact rows open a new letter group by comparing their head
 * letter with the row above. Their taps open BodyInfoActivity for the profile or ChatActivity for
 * a chat.
 */
package com.jalridor.hmsh.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.bodyinfo.BodyInfoActivity;
import com.jalridor.hmsh.common.RoundImageView;
import com.jalridor.hmsh.contact.next.ContactNew;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<ContactNew> list;
	Context context;
	String viewFont_count;
	String zhuanfashara_flag;
	/**
	 * Number of leading rows drawn as entry rows. getView resets it from zhuanfashara_flag on each
	 * call. Any flag other than "0" or "1" leaves the previous value, which starts at 0.
	 */
	private int header_count = 0;

	public MyAdapter(Context context, List<ContactNew> info, String viewFont_count,String zhuanfashara_flag) {
		inflater = LayoutInflater.from(context);
		this.list = info;
		this.context = context;
		this.viewFont_count = viewFont_count;
		this.zhuanfashara_flag=zhuanfashara_flag;
	}


	/**
	 * Swaps in the new list reference and asks the ListView to redraw; the adapter keeps no copy.
	 */
	public void updateListView(List<ContactNew> data) {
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
		if(zhuanfashara_flag.equals("0")){
			header_count = 3;
		}
		else if(zhuanfashara_flag.equals("1")){
			header_count = 1;
		}
		final ContactNew doc = (ContactNew) getItem(position);
		// A fresh row is inflated on every call and convertview is never reused, so each row
		// starts from the contact_list_item layout.
		convertview = inflater.inflate(R.layout.contact_list_item, parent,
				false);// 每个view都是不同的contact_list_item
		// 控件初始化
		TextView vip_friend_letter = (TextView) convertview
				.findViewById(R.id.vip_friend_letter);
		vip_friend_letter.setTextColor(Color.BLACK);
		TextView vip_friend_name = (TextView) convertview
				.findViewById(R.id.vip_friend_item_name);
		TextView name_mobile = (TextView) convertview
				.findViewById(R.id.name_mobile);
		TextView vip_friend_item_name1 = (TextView) convertview
				.findViewById(R.id.vip_friend_item_name1);

		ImageView image_top3 = (ImageView) convertview
				.findViewById(R.id.image_top3);

		RoundImageView vip_friend_item_logo = (RoundImageView) convertview
				.findViewById(R.id.vip_friend_item_logo);

		TextView friend_count = (TextView) convertview
				.findViewById(R.id.viewFont_count);
		// 隐藏的添加和访问
		ImageView add_button_icon = (ImageView) convertview
				.findViewById(R.id.add_button_icon);
		ImageView visit_button_icon = (ImageView) convertview
				.findViewById(R.id.visit_button_icon);
		ImageView vip_friend_item_line = (ImageView) convertview
				.findViewById(R.id.vip_friend_item_line);
		// 联系人属性
		String icon = doc.getProfilePic();
		String lastmsg = doc.getStatusmessage();
		String name = doc.getUsername();
		String your_name = doc.getYour_name();
		String your_mobile = doc.getMobilenum();
		String your_email = doc.getPersonalemail();
		String your_contact_id = doc.getYour_contact_id();
		// Entry rows hide the contact widgets and show only image_top3 and the name; the flag and
		// position pick the image.
		if (position <header_count) {
			image_top3.setVisibility(View.VISIBLE);
			if(zhuanfashara_flag.equals("0")){
			if (position == 0) {
				// The badge shows only when the count is non-null and neither "0" nor empty;
				// otherwise friend_count keeps its layout visibility.
				if (viewFont_count != null
						&& !viewFont_count.equals("0")
						&& !viewFont_count.equals("")) {
					friend_count.setVisibility(View.VISIBLE);
					friend_count.setText(viewFont_count);
				}
				image_top3.setImageResource(R.drawable.newfriend);
			}
			if (position == 1) {
				image_top3.setImageResource(R.drawable.mobile_contact);
			}
			if (position == 2) {
				image_top3.setImageResource(R.drawable.group1);
			}
				}else if(zhuanfashara_flag.equals("1")){
				if (position == 0){
				//我的群
				image_top3.setImageResource(R.drawable.group1);
				}
			} 
			vip_friend_name.setText(name);
			vip_friend_item_name1.setVisibility(View.GONE);
			name_mobile.setVisibility(View.GONE);
			vip_friend_item_logo.setVisibility(View.GONE);
			vip_friend_item_line.setVisibility(View.GONE);
			vip_friend_letter.setVisibility(View.GONE);
			visit_button_icon.setVisibility(View.GONE);
		} else {
			image_top3.setVisibility(View.GONE);
			vip_friend_item_name1.setVisibility(View.VISIBLE);
			name_mobile.setVisibility(View.VISIBLE);
			vip_friend_item_logo.setVisibility(View.VISIBLE);
			vip_friend_item_line.setVisibility(View.VISIBLE);
			visit_button_icon.setVisibility(View.VISIBLE);
			
			// A null or empty URL goes straight to the placeholder. Otherwise Picasso shows the
			// placeholder while loading and again on error.
			if (!TextUtils.isEmpty(icon)) {
				Picasso.with(context).load(icon)
						.placeholder(R.drawable.contact_picture_placeholder)
						.error(R.drawable.contact_picture_placeholder)
						.into(vip_friend_item_logo);
			} else {
				vip_friend_item_logo
						.setImageResource(R.drawable.contact_picture_placeholder);
			}
			final String id_user = doc.getId_user();
			vip_friend_item_logo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent2bodyinfo=new Intent();
					intent2bodyinfo.setClass(context, BodyInfoActivity.class);
					intent2bodyinfo.putExtra("id_user", id_user);
					context.startActivity(intent2bodyinfo);
				}
			});
			if (lastmsg != null) {
				// Messages longer than 15 characters are cut to their first 14: a 20-character
				// status shows 14 characters, while one of exactly 15 is shown whole.
				if (lastmsg.length() > 15) {
					lastmsg = lastmsg.substring(0, 14);
				}

			} else {
				lastmsg = "";
			}
			// 状态信息
			vip_friend_item_name1.setText(lastmsg);
			vip_friend_name.setText(name);
			// 手机通讯录里的名字
			if (your_name != null && your_name.length() > 0) {
				String name_str=context.getString(R.string.Nickname);
				name_mobile.setText(name_str+"："+your_name);
			} else {
				name_mobile.setText("");
			}
			// The group letter is the first character of util.getPinYinHeadChar for the username,
			// upper-cased.
			char title = util.getPinYinHeadChar(name).toUpperCase()
					.substring(0, 1).charAt(0);
			String title1 = title + "";
			title1 = title1.toUpperCase();

			// 上一个汉字拼音的首字母，第一个则为空
			String lastTitle = "";
			// At position header_count, the previous row is an entry row. The first contact is
			// therefore compared with an empty value, not with that row's username.
			if ((position - 1) >= header_count) {
				char title2 = util.getPinYinHeadChar(list.get(position - 1).getUsername())
						.toUpperCase().substring(0, 1).charAt(0);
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
			String addString = doc.getIsFriend();
			final String docid = doc.getDocid();
			// The add button shows only when getIsFriend returns exactly "0". Like the avatar, it
			// opens BodyInfoActivity for id_user.
			if (addString != null && addString.equals("0")) {
				add_button_icon.setVisibility(View.VISIBLE);
				add_button_icon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context,
								BodyInfoActivity.class);
						intent.putExtra("id_user", id_user);
						context.startActivity(intent);
					}
				});

			} else {
				add_button_icon.setVisibility(View.GONE);
			}
			// The chat screen gets docid as the recipient, id_user as the user and the username as
			// its title, plus fixed values "1" for flag and "2" for appid.
			visit_button_icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent6 = new Intent();
					intent6.setClass(context, ChatActivity.class);
					intent6.putExtra("flag", "1");
					intent6.putExtra("to", docid);
					intent6.putExtra("userid", id_user);
					intent6.putExtra("actionbar_name", doc.getUsername());
					intent6.putExtra("appid", "2");
					context.startActivity(intent6);
				}
			});
		}
		return convertview;

	}

	// 长按item
	private void clicklongItem(View convertview, final String your_name,
			final String your_mobile, final String your_email,
			final String your_contact_id) {
		// 长按item，联系人不在通讯录中时跳转到添加联系人页面
		convertview.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The add-contact screen opens only when the contact id equals the empty string.
				// Returning false leaves the long press unconsumed.
				if (your_contact_id.equals("")) {
					Intent intent2 = new Intent(context,
							AddContactActivity.class);
					intent2.putExtra("your_name", your_name);
					intent2.putExtra("your_mobile", your_mobile);
					intent2.putExtra("your_email", your_email);
					context.startActivity(intent2);
				}
				return false;
			}
		});
	}
}
