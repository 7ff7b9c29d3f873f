/*
 * Renders ChatResponse.DocInfo items as rows showing the app name, a plain-text preview of the
 * HTML content, a "user: last message" line and a relative time from getTime. Each bind sets a
 * click listener that opens ChatActivity with flag "2", the document id, and the same preview and
 * message text. getTime is public and static and turns a "yyyy-MM-dd HH:mm:ss" timestamp into a
 * short age label.
 */
package com.jalridor.hmsh.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.rest.ChatResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DocArrayAdapter extends ArrayAdapter<ChatResponse.DocInfo> {
	private static final String TAG = DocArrayAdapter.class.getSimpleName();
	public DocArrayAdapter(Context context, List<ChatResponse.DocInfo> docs) {
		super(context, R.layout.doc_item, docs);
	}
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View row = convertView;
		final ChatResponse.DocInfo doc = getItem(position);
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.doc_item, parent, false);
		}
		ImageView imageView = (ImageView) row.findViewById(R.id.imageViewIcon);
		TextView textViewFont = (TextView) row.findViewById(R.id.textViewFont);
		textViewFont.setText(doc.getAppname());
		TextView textViewContent = (TextView) row.findViewById(R.id.textViewContent);
		if (doc.getContentHtml() != null) {
			// The content is stripped of HTML; if it is over 100 characters, only the first 100
			// are shown as plain text (150 becomes 100), while shorter content keeps the Spanned
			// styling.
			int l = Html.fromHtml(doc.getContentHtml()).toString().length();
			if (l > 100) {
				textViewContent.setText(Html.fromHtml(doc.getContentHtml()).toString().substring(0,100));
			} else {
				textViewContent.setText(Html.fromHtml(doc.getContentHtml()));
			}
		} else {
			textViewContent.setText("");
		}

		TextView textLastMsg = (TextView) row.findViewById(R.id.textLastMsg);
		// Null fields are replaced with fixed placeholder text, so the line never shows a bare
		// null.
		String userName = (doc.getUserName() == null) ? "Null userName" : doc.getUserName();
		String lastMsg = (doc.getLastChatMessage() == null) ? "Null lastChatMessage" : doc.getLastChatMessage();
		textLastMsg.setText(new StringBuffer(userName).append(": ").append(lastMsg).toString());
										
		TextView textViewTime = (TextView) row.findViewById(R.id.textViewTime);
		// Any exception from getTime, such as a time that cannot be parsed, blanks the time text.
		try {
			String time = doc.getLastChatTime();
			String newTime = getTime(time);
			textViewTime.setText(newTime);
		} catch (Exception e) {
			
			textViewTime.setText("");
			e.printStackTrace();
		}
		doc.getBubbleText();
	
		// The listener is rebuilt on each bind so a recycled row opens the item it now shows; the
		// extras repeat the row's display text.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ChatActivity.class);
				intent.putExtra("flag", "2");
				intent.putExtra("to", doc.getDocId());
				if (doc.getContentHtml() != null) {
					intent.putExtra("htmlContent", Html.fromHtml(doc.getContentHtml()).toString());
				} else {
					intent.putExtra("htmlContent", "");
				}
				intent.putExtra("appName", doc.getAppname());
				String userName = (doc.getUserName() == null) ? "Null userName" : doc.getUserName();
				String lastMsg = (doc.getLastChatMessage() == null) ? "Null lastChatMessage" : doc.getLastChatMessage();
				intent.putExtra("msg", new StringBuffer(userName).append(": ").append(lastMsg).toString());
				getContext().startActivity(intent);
			}
		});
		return row;
	}
	public static String getTime(String expire_date) throws Exception{
		// Formatting the current time and parsing it back drops the milliseconds, so the
		// difference is whole seconds measured in the same format and time zone as the stored
		// value.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		//获取当前时间
		Date newDate = df.parse(df.format(new Date()));
		Date oldDate = df.parse(expire_date);
		//精确到毫秒的时间差
		long diff = newDate.getTime() - oldDate.getTime();
		// A month counts as 30 days, and its divisor uses long literals because 2,592,000,000 ms
		// exceeds the int range; the day divisor of 86,400,000 still fits in an int.
		long months = diff / (1000L * 60L * 60L * 24L * 30L);
		long days = diff / (1000 * 60 * 60 * 24);
		// Hours, minutes and seconds are remainders after the larger units; for example, 5,400,000
		// ms gives days 0, hours 1 and minutes 30, and returns "1小时前".
		long hours = diff / (1000 * 60 * 60) - (days * 24);
		long minutes = diff / (1000 * 60) - (days * 24 * 60) - (hours * 60);
		long second = diff / 1000 - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60);
		String time = null;
		if (months > 0) {
			//显示：N月前
			time = months + "月前";
		} else if (months == 0 && days > 0) {
			//显示：N天前
			time = days + "天前";
		} else if (months == 0 && days == 0 && hours > 0) {
			//显示：N小时前
			time = hours + "小时前";
		} else if (months == 0 && days == 0 && hours == 0 && minutes > 0) {
			//显示：N分钟前
			time = minutes + "分钟前";
		} else if (months == 0 && days == 0 && hours == 0 && minutes == 0 && second > 0) {
			//显示：刚刚
			time = "刚刚";
		}
		// Returns null when the difference is zero or negative, as for a time within the current
		// second or in the future, because no branch matches.
		return time;
	}
}
