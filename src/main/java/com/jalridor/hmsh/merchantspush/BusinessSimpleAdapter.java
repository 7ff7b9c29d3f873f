/*
 * Renders ChatForumInfo entries as rows showing an avatar, an optional picture, the user name, the
 * time and the message. Bracketed expression names in the message are first rewritten to codes,
 * then turned into spans by ExpressionUtil. Built spans are stored in the shared
 * CommonField.HashMap_font cache. Clicking a row's picture adds its file URL to
 * ImageArrayPagerActivity.urls and opens that pager. The more button hands the whole list to
 * BusinessCommentListActivity through its static field and opens that activity.
 */
package com.jalridor.hmsh.merchantspush;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalridor.hmsh.Expressions;
import com.jalridor.hmsh.ImageArrayPagerActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.ExpressionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusinessSimpleAdapter extends BaseAdapter {
	private Context mycontext;
	ArrayList<ChatForumInfo> al;
	private Animation mAnimationRight;
	private ViewFlipper flipper;
	private String msg_change;
	public Boolean fullComment =false;

	public BusinessSimpleAdapter(Context context, List<ChatForumInfo> alnew) {

		this.mycontext = context;
		// The list is cast, not copied, so the caller must pass an ArrayList or null; any other
		// List type throws ClassCastException here. Later changes to the caller's list also show
		// up in this adapter.
		this.al = (ArrayList<ChatForumInfo>) alnew;
	}
	class ViewHolder {
		TextView textView_title, textView_time,textView_content;
		ImageView roundImage_head, the_image;
		Button more_btn;

		public ViewHolder(View view) {
			textView_title = (TextView) view.findViewById(R.id.textView_title);
			textView_time = (TextView) view.findViewById(R.id.textView_theTime);
			textView_content = (TextView) view.findViewById(R.id.textView_content);

			roundImage_head = (ImageView) view.findViewById(R.id.roundImage_head);
			more_btn = (Button) view.findViewById(R.id.more_btn);
			the_image = (ImageView) view.findViewById(R.id.the_image);
		}
	}
	
	@Override
	public int getCount() {
		return al.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = View.inflate(mycontext, R.layout.businesslist_simple_item,
				null);
		TextView textView_title = (TextView) view.findViewById(R.id.textView_title);
		TextView textView_time = (TextView) view.findViewById(R.id.textView_theTime);
		TextView textView_content = (TextView) view.findViewById(R.id.textView_content);

		ImageView roundImage_head = (ImageView) view.findViewById(R.id.roundImage_head);
		Button more_btn = (Button) view.findViewById(R.id.more_btn);
		ImageView the_image = (ImageView) view.findViewById(R.id.the_image);
		
		AndroidMethod.setPicToImageView(mycontext, roundImage_head, al.get(
				position).getUserIcon());
		// The picture appears only for a non-blank image string. Its click tag is getFile(), not
		// getImg(), so the viewer opens the file URL while the row shows the image.
		if (al.get(position).getImg() != null&& al.get(position).getImg().trim().length() > 0) {
			the_image.setVisibility(View.VISIBLE);
			AndroidMethod.setPicToImageView(mycontext, the_image, al.get(
					position).getImg());
			the_image.setTag(al.get(position).getFile());
			the_image.setOnClickListener(imageViewClickListener);
		} else {
			the_image.setVisibility(View.GONE);
		}	
		
		String contentString = al.get(position).getMessage();
		if (contentString != null) {
			msg_change = changeMsg(contentString);
		}
		
		// Looks up a finished span by the raw message. On a miss, the span is built and stored
		// under the converted text msg_change. For a message without ']', both keys are the same
		// string.
		SpannableString spanstr = CommonField.HashMap_font.get(contentString);
		if (spanstr == null) {
			// Matches f000 through f099 and f100 through f107 in the converted text.
			String zhengze = "f0[0-9]{2}|f10[0-7]";
			try {
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(mycontext, msg_change, zhengze);
				if (contentString.contains("]")) {
				}
				textView_content.setText(spannableString);
				CommonField.HashMap_font.put(msg_change, spannableString);
			} catch (Exception e) {
				textView_content.setText("");
				textView_content.setVisibility(View.GONE);
				e.printStackTrace();
			}
		} else {
			textView_content.setVisibility(View.VISIBLE);
			textView_content.setText(spanstr);
		}
		textView_title.setText(al.get(position).getUsername());
		textView_time.setText(al.get(position).getDateTime());
			more_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent =new Intent();
					// Passes this adapter's list by reference through the static field that
					// BusinessCommentListActivity reads in makeListItems.
					BusinessCommentListActivity.al_chatForumInfo = al;
					intent.setClass(mycontext, BusinessCommentListActivity.class);
					mycontext.startActivity(intent);
				}
			});
		return view;
	}

	View.OnClickListener imageViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cuts the URL at "&height", so "a.jpg?w=1&height=200" becomes "a.jpg?w=1". The shared
			// urls list is appended to, not cleared, before the pager opens with pagePosition "1".
			String url = v.getTag().toString();
			if (url.contains("&height")) {
				url = url.substring(0, url.indexOf("&height"));
			}
			if (null != url) {
				ImageArrayPagerActivity.urls.add(url);
			}
			Intent intent = new Intent();
			intent.putExtra("pagePosition", "1");
			intent.setClass(mycontext, ImageArrayPagerActivity.class);
			mycontext.startActivity(intent);
		}
	};

	private String changeMsg(String msg_wp) {
		if (msg_wp.contains("]")) {
			msg_wp = changeStr(msg_wp);
		}
		return msg_wp;
	}

	/**
	 * Copies every character to finalStr while gathering the current bracketed run in tempStr. A
	 * '[' starts a new run and drops any unclosed one, so "[[x]" yields the run "[x]". A ']' after
	 * a '[' closes the run. If the closed run is in expressionImgNames_chinese, each occurrence of
	 * it in finalStr is replaced by the entry at the same index in expressionImgNames_fChinese.
	 * Unknown runs stay as written. The flags then reset, so "a[x]b" becomes "a", then the code,
	 * then "b".
	 */
	private String changeStr(String msg_wp) {
		String tempStr = "";
		String finalStr = "";
		boolean beginflag = false;
		boolean endflag = false;
		char[] c = msg_wp.toCharArray();
		for (char cc : c) {
			if ('[' == cc) {
				if (beginflag) {
					tempStr = "";
				} 
				if (!endflag) {
					beginflag = true;
					tempStr = "";
				} else {
					beginflag = false;
				}
			}
			if (']' == cc) {
				if (beginflag) {
					endflag = true;
				} else {
					endflag = false;
				}
			}
			tempStr += cc;
			finalStr += cc;
			if (beginflag && endflag) {
				if (arryContains(Expressions.expressionImgNames_chinese,
						tempStr)) {
					beginflag = false;
					endflag = false;
					int index = AndroidMethod.getIndex(
							Expressions.expressionImgNames_chinese, tempStr);
					tempStr = tempStr.replace("[", "").replace("]", "");
					// Rebuilds the run as a pattern with escaped brackets, because replaceAll
					// reads its first argument as a regular expression.
					tempStr = "\\[" + tempStr + "\\]";
					finalStr = finalStr.replaceAll(tempStr,
							Expressions.expressionImgNames_fChinese[index]);
				} 
				beginflag = false;
				endflag = false;
				tempStr = "";
			}
		}
		return finalStr;
	}

	public static boolean arryContains(String[] stringArray, String source) {
		List<String> tempList = Arrays.asList(stringArray);
		return tempList.contains(source);
	}
}
