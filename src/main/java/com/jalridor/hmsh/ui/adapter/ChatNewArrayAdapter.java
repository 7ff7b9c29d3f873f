/*
 * Builds the rows of a conversation list from ChatNewListInfo records, treating appid "1" and "2"
 * as one-to-one chats and any other appid as a group chat. getView binds a row through its
 * ViewHolder and picks the icon and title by appid. It prefixes and trims the last message, then
 * changeMsg rewrites bracketed names before ExpressionUtil turns codes into image spans, which are
 * cached in the shared CommonField.HashMap_font. Tapping a row clears its bubble text and fills
 * the shared CommonField.intent and the static ChatActivity.PlaceholderFragment.doc. One-to-one
 * rows are then saved through the DAO and open ChatActivity, while group rows open
 * DiscussionGroupActivity; tapping the avatar opens BodyInfoActivity.
 */
package com.jalridor.hmsh.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.Expressions;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.bodyinfo.BodyInfoActivity;
import com.jalridor.hmsh.chatnew.db.ChatNewListInfo;
import com.jalridor.hmsh.chatnew.db.DataBaseHelper;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.ExpressionUtil;
import com.jalridor.hmsh.common.RoundImageView;
import com.jalridor.hmsh.discussion.group.DiscussionGroupActivity;
import com.xiawenquan.demo.image.ImageLoader;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class ChatNewArrayAdapter extends ArrayAdapter<ChatNewListInfo> {

	/**
	 * This is the same list handed to the superclass, so getCount here and the inherited getItem
	 * read one list.
	 */
	public List<ChatNewListInfo> items;
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * DAO used on row clicks to save a one-to-one conversation after its bubble text has been
	 * cleared.
	 */
	private Dao<ChatNewListInfo, Integer> stuDao;

	/**
	 * Holds the latest converted message text between changeMsg and the span cache; every bind
	 * overwrites it, so it carries no per-row state.
	 */
	private String msg_change;

	public ChatNewArrayAdapter(Context context, List<ChatNewListInfo> docs) {
		super(context, R.layout.chat_all_item, docs);
		this.context = context;
		this.items = docs;
		if (imageLoader == null) {

			imageLoader = new ImageLoader(context);
		}
		// If fetching the DAO throws, the error is only printed and construction still completes,
		// leaving stuDao null.
		try {
			stuDao = DataBaseHelper.getDatabaseHelper(context).getStudentDao();
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return items.size();

	}

	/**
	 * Maps appid "1" or "2" to type 0 and every other appid to type 1, which keeps it below
	 * getViewTypeCount; each item's appid must be non-null because it is compared with equals.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		String appId = items.get(position).getAppid();
		if ((appId.equals("1") || appId.equals("2"))) {
			type = 0;
		} else {
			// 如果是组聊天
			type = 1;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 设置当前使用的viewHolder
		ViewHolder holder;

		// Child views are looked up only for newly inflated rows; a recycled row reuses the
		// ViewHolder stored as its tag, so every view set below must be set on each bind to clear
		// state left by an earlier row.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.chat_all_item, parent, false);
			holder = new ViewHolder();

			holder.imageViewIcon = (RoundImageView) convertView
					.findViewById(R.id.roundImage_headicon);
			holder.iv_group = (ImageView) convertView
					.findViewById(R.id.iv_group);
			holder.textView_head = (TextView) convertView
					.findViewById(R.id.textView_head);
			holder.textView_contenthtml = (TextView) convertView
					.findViewById(R.id.textView_contenthtml);
			holder.textView_time = (TextView) convertView
					.findViewById(R.id.textView_time);
			holder.textView_font = (TextView) convertView
					.findViewById(R.id.textView_font);
			holder.no_done = (ImageView) convertView
					.findViewById(R.id.no_done);
			holder.ll_num = (LinearLayout) convertView
					.findViewById(R.id.ll_num);
			holder.imageView_mute=(ImageView) convertView.findViewById(R.id.imageView_mute);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 获得当前viewHolder的type类型
		getItemViewType(position);
		final ChatNewListInfo doc = getItem(position);
		final String appid = doc.getAppid();
		final String other_userid = doc.getOther_userid();
		holder.imageViewIcon.setTag(doc.getId_user());
		// The listener is replaced on every bind so a recycled row acts on its current item; a
		// null or blank other_userid makes the tap do nothing.
		holder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (other_userid != null && other_userid.trim().length() > 0) {
					goBodyInfo(other_userid);
				}
			}
		});

		if (holder.iv_group != null) {
			if (appid.equals("1")) {
				AndroidMethod.px2dip(getContext(),
						CommonField.deviceWidth);
				holder.iv_group.setVisibility(View.VISIBLE);
			} else {
				holder.iv_group.setVisibility(View.INVISIBLE);
			}
		}
		// 判断是否是免打扰
		String muteStatus = doc.getMuteStatus();
		// The mute icon shows for any non-null status other than "false"; a null status hides it,
		// the same as "false".
		if(muteStatus != null){
			if(muteStatus.equals("false")){
				holder.imageView_mute.setVisibility(View.INVISIBLE);
			}else{
				holder.imageView_mute.setVisibility(View.VISIBLE);
			}
		}else{
			holder.imageView_mute.setVisibility(View.INVISIBLE);
		}
		
		String icon = doc.getIcon();
		String other_icon = doc.getApp_icon();
		// One-to-one rows use the item's icon and group rows use the app icon.
		if (appid.equals("1") || appid.equals("2")) {
			imageLoader.displayImage(icon, holder.imageViewIcon);
		} else {
			imageLoader.displayImage(other_icon, holder.imageViewIcon);
		}
		String chat_username = doc.getChat_username();
		doc.getAppname();
		String subject = doc.getSubject();
		if (appid.equals("2")) {
			holder.textView_head.setText(subject);
		} else if (appid.equals("1")) {
			// 如果是诊所接诊消息
			holder.textView_head.setText(subject);
		} else {
			// Group rows are titled with the app name, and if reading it throws, the title is
			// cleared.
			try {
				holder.textView_head.setText(doc.getAppname());
			} catch (Exception e1) {
				holder.textView_head.setText("");
			}
		}

		String content = doc.getLastChatMessage();
		// Every appid except "2" gets the sender name and a full-width colon as a prefix; after
		// that concatenation content cannot be null, so the null checks below matter only for
		// appid "2".
		if (!appid.equals("2")) {
			// 医生APP,内容 ：张三：XXXXX      (姓名带：)
			content = chat_username + "：" + content;
		}
		// Keeps at most the first 30 characters, so a 45-character message shows characters 0 to
		// 29 before expression names are converted.
		if (content != null && content.length() > 30) {
			content = content.substring(0, 30);
		}

		// Cleared first so that a recycled row shows no stale text if building the spans throws.
		holder.textView_contenthtml.setText("");
		if (content != null) {
			msg_change = changeMsg(content);
			// A span already in the shared cache is reused; otherwise the regex marks codes f000
			// to f099 and f100 to f107 for ExpressionUtil to turn into images.
			SpannableString spanstr = CommonField.HashMap_font.get(content);
			if (spanstr == null) {
				// 图文混排
				String zhengze = "f0[0-9]{2}|f10[0-7]"; // 正则表达式，用来判断消息内是否有表情
				try {
					SpannableString spannableString = ExpressionUtil.getExpressionString(
							context, msg_change, zhengze);
					holder.textView_contenthtml.setText(spannableString);
					CommonField.HashMap_font.put(msg_change, spannableString);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				holder.textView_contenthtml.setText(spanstr);
			}
		}

		// A failure while formatting the time is only printed, and the row is still returned.
		try {
			String expire_date = doc.getLastChatTime();
			String newTime = AndroidMethod.getTimeStr(context, expire_date);

			holder.textView_time.setText(newTime);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The unread badge is hidden when the bubble text is null, empty or "0"; a value such as
		// "3" shows a badge reading 3.
		if (doc.getBubbleText() != null && !doc.getBubbleText().equals("")
				&& !doc.getBubbleText().equals("0")) {
			holder.textView_font.setVisibility(View.VISIBLE);
			holder.textView_font.setText(doc.getBubbleText());
		} else {
			holder.textView_font.setVisibility(View.GONE);
		}

		// The not-done marker is hidden for a null value or "1" and shown for any other value.
		String isSended = doc.getIsSended();
		if (isSended == null) {
			holder.no_done.setVisibility(View.GONE);
		} else if (isSended.equals("1")) {
			// 已读
			holder.no_done.setVisibility(View.GONE);
		} else {
			// 未读
			holder.no_done.setVisibility(View.VISIBLE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the unread badge on the item itself; for one-to-one rows stuDao.update
				// below saves the cleared value.
				doc.setBubbleText("");
				// Extras go into the static CommonField.intent and the item into a static field of
				// ChatActivity.PlaceholderFragment, which is state shared beyond this adapter;
				// flag "1" marks one-to-one chats and "2" marks group chats.
				CommonField.intent.putExtra("to", doc.getDocId());
				CommonField.intent.putExtra("icon", doc.getIcon());
				CommonField.intent.putExtra("appid", doc.getAppid());
				CommonField.intent.putExtra("name", doc.getSubject());
				ChatActivity.PlaceholderFragment.doc = doc;
				if (appid.equals("2") || appid.equals("1")) {
					// 如果诊所或者个人，和医生聊天
					CommonField.intent.putExtra("flag", "1");
				} else {
					// 与专科培训聊天
					CommonField.intent.putExtra("flag", "2");
				}
				if (appid.equals("2") || appid.equals("1")) {
					try {
						stuDao.update(doc);
					} catch (SQLException e11) {
						e11.printStackTrace();
					}

					// The launched intent is separate from CommonField.intent and carries its own
					// extras, including the other user's id.
					Intent intent4 = new Intent(getContext(),
							ChatActivity.class);
					intent4.putExtra("to", doc.getDocId());
					intent4.putExtra("icon", doc.getIcon());
					intent4.putExtra("actionbar_name", doc.getSubject());
					intent4.putExtra("appid", doc.getAppid());
					intent4.putExtra("userid", doc.getOther_userid());
					intent4.putExtra("flag", "1");
					getContext().startActivity(intent4);
				} else {
					// Group rows open the discussion screen keyed only by appid, with no database
					// write.
					Intent it = new Intent(getContext(),
							DiscussionGroupActivity.class);
					it.putExtra("appid", doc.getAppid());
					it.putExtra("actionbar_name", doc.getAppname());
					getContext().startActivity(it);
				}
			}
		});
		return convertView;
	}

	/**
	 * Text passes through unchanged unless it contains a ']', because changeStr only converts
	 * complete bracket pairs.
	 */
	private String changeMsg(String msg) {
		String msg_wp = msg;
		if (msg_wp.contains("]")) {
			msg_wp = changeStr(msg_wp);
		}
		return msg_wp;
	}

	/**
	 * Scans the characters once, copying each one to finalStr while tempStr collects the current
	 * bracket run. When a run closes and matches an entry of expressionImgNames_chinese, every
	 * occurrence in finalStr so far is replaced by the entry at the same index in
	 * expressionImgNames_fChinese. For "[a[b]" the second '[' restarts the run, so only "[b]" is
	 * checked, and runs that do not match are left as typed.
	 */
	private String changeStr(String msg) {
		String old_str = msg;
		String tempStr = "";
		String finalStr = "";
		boolean beginflag = false; // 标志是否一对符号中间
		boolean endflag = false; // 标志是否一对符号中间
		char[] c = old_str.toCharArray();
		for (char cc : c) {
			if (cc == '[') {
				if (beginflag) {
					// 如果是下一个[了
					tempStr = ""; // 前一个[清空
				}
				if (!endflag) {
					// 如果下一个[，前面一个]找到
					beginflag = true;
					// 设置新的tempStr起点为End标志为false
					tempStr = "";
					// 如果没找到]，则前面的[无效，继续
				} else {
					beginflag = false;
				}

			}

			if (cc == ']') {
				if (beginflag) {
					endflag = true;
				} else {
					endflag = false;
				}
			}
			tempStr = tempStr + cc;
			finalStr = finalStr + cc;
			if (beginflag && endflag) {
				// 找到了一对[]符号，进行字符串转义
				if (arryContains(Expressions.expressionImgNames_chinese,
						tempStr)) {
					beginflag = false;
					endflag = false;
					// 替换等
					int index = AndroidMethod.getIndex(
							Expressions.expressionImgNames_chinese, tempStr);
					tempStr = tempStr.replace("[", "").replace("]", "");
					// The brackets are escaped because the run becomes a regular expression for
					// replaceAll.
					tempStr = "\\[" + tempStr + "\\]";
					finalStr = finalStr.replaceAll(tempStr,
							Expressions.expressionImgNames_fChinese[index]);
					// 没找到表情词则继续，tempStr清空
				}
				beginflag = false;
				endflag = false;
				tempStr = "";
			}

		}
		return finalStr;
	}

	/**
	 * 判断字符串是否存在于字符串数组中
	 */
	public static boolean arryContains(String[] stringArray, String source) {
		// 转换为list
		List<String> tempList = Arrays.asList(stringArray);
		// 利用list的包含方法,进行判断
		if (tempList.contains(source)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens the profile screen for the given user id, using the adapter's context.
	 */
	private void goBodyInfo(final String id_user) {
		Intent intent = new Intent(context, BodyInfoActivity.class);
		intent.putExtra("id_user", id_user);
		context.startActivity(intent);
	}

	/**
	 * Holds a row's child views so findViewById runs only once per inflated row; the holder is
	 * stored as the row's tag.
	 */
	public class ViewHolder {
		RoundImageView imageViewIcon;
		TextView textView_contenthtml;
		TextView textView_head;
		TextView textView_time;
		TextView textView_font;
		ImageView no_done;
		// 占位符
		ImageView iv_group;
		LinearLayout ll_num;
		ImageView imageView_mute;
	}
}
