/*
 * Backs a list of task items, picking once in the constructor which items to show and binding each
 * row to a task_item layout in getView. The realDay value picks the mode: "zuijin" sorts by start
 * date and keeps items dated today or later, "more" keeps every item, and any other value keeps
 * items whose start date begins with that text. getView reads only the filtered list al_temp, and
 * an empty result still yields one placeholder row. Row clicks open a location, chat, enlarged
 * icon or web notice screen for the item at that row's position.
 */
package com.jalridor.hmsh.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.ImagePaperBigActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.calendar.calendarbean.ListResult;
import com.jalridor.hmsh.common.ImageLoaderFactory;
import com.jalridor.hmsh.myaddress.LocationActivity;
import com.special.ResideMenu.WebNoticeActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MsgAdapter extends BaseAdapter{
	private Context mycontext;
	/**
	 * Items the rows display; filled by the constructor and read by getCount, getView and the
	 * click listeners.
	 */
	ArrayList<ListResult.Item> al_temp;
	/**
	 * The list object held by the result passed in, not a copy, so sorting it also reorders the
	 * caller's list.
	 */
	ArrayList<ListResult.Item> al;
      
	private SimpleDateFormat sdf;//日期转换，在比较的时候用要
	
	private Intent intent;
	private Animation mAnimationRight;
	
	public MsgAdapter(Context applicationContext,ListResult listTaskResult,String realDay) {
		this.mycontext=applicationContext;
		
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		Compare cm = new Compare();
		al = (ArrayList<ListResult.Item>) listTaskResult.other.list;
		
		al_temp = new ArrayList<ListResult.Item>();
		
		if ("zuijin".equals(realDay)) {
			Collections.sort(al,cm); //日期排序
			
			// Keeps items whose start date is at or after today's midnight: formatting then
			// parsing the current time drops its hours, so an item dated today passes even if its
			// time is over. An unparsable date is logged and its item skipped.
			for (int i = 0; i < al.size(); i++) {
				try {
					if(sdf.parse(al.get(i).start_date).getTime()>=sdf.parse(sdf.format(new Date())).getTime()){
						//判断任务日期是否大于等于当前日期
						al_temp.add(al.get(i));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		else if("more".equals(realDay)){
		
			// Shares the full list, so every item is shown in its given order.
			al_temp=al;
		}
		else{  //获取日期 然后循环把指定日期的条目放入列表中
			for (int i = 0; i < al.size(); i++) {
				// Compares the first ten characters of the trimmed start date, so realDay must
				// have the same yyyy-MM-dd shape and every start_date needs at least ten
				// characters.
				if (al.get(i).start_date.trim().substring(0, 10).equals(realDay)) {
					al_temp.add(al.get(i));
				}
			}
		}
		
		mAnimationRight=AnimationUtils.loadAnimation(applicationContext, R.anim.rotate_left);
		// Keeps the rotated state after the animation ends instead of snapping back.
		mAnimationRight.setFillAfter(true);
	}

	@Override
	public int getCount() {
		// Reports one row when nothing matched so the no-notice placeholder can be shown; getView
		// tells that row apart by al_temp being empty.
		return al_temp.size()==0?1:al_temp.size();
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
		ViewHolder viewHolder;
		View view = null;
		// Reuses a recycled row and its cached ViewHolder when given one, so the view lookups run
		// once per inflated row.
		if (convertView==null) {
			view=View.inflate(mycontext, R.layout.task_item, null);
			viewHolder=new ViewHolder(view);
			view.setTag(viewHolder);
		}
		else{
			view=convertView;
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// Only the first row shows this image; it is set both ways because rows are recycled.
		if (position==0) {
			viewHolder.image.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.image.setVisibility(View.GONE);
		}
		
		if (al_temp.size()>0) {
			//填充内容
			String str_length="";
			ImageLoaderFactory.getImageLoader(mycontext).displayImage(al_temp.get(position).icon, viewHolder.imageViewIcon);
			// Drops the first eleven characters, the date and its separator, so for a start date
			// shaped like yyyy-MM-dd HH:mm only HH:mm follows the label.
			viewHolder.datetime_textView.setText(mycontext.getString(R.string.goTime)+al_temp.get(position).start_date.substring(11, al_temp.get(position).start_date.length()));
			viewHolder.contentHtml_textView.setText(al_temp.get(position).message_body);
			// Names over ten characters are cut to ten plus an ellipsis, e.g. a 14-character name
			// shows its first 10 characters and "..."; a null name leaves nothing after the label.
			if(al_temp.get(position).geo.geoloc_name!=null&&al_temp.get(position).geo.geoloc_name.length()>10){
				str_length=al_temp.get(position).geo.geoloc_name.substring(0, 10)+"...";
			}
			else if(al_temp.get(position).geo.geoloc_name!=null){
				str_length=al_temp.get(position).geo.geoloc_name;
			}
			viewHolder.schedule_textView.setText(mycontext.getString(R.string.paiSheDi)+str_length);
			//设置可点击
			
			//查看位置
			viewHolder.ll_lookposition.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the map only when both coordinates are present, passing them as one
					// string with longitude first and latitude after a space.
					if (al_temp.get(position).geo.locgeo_google.longitude!=null&&al_temp.get(position).geo.locgeo_google.latitude!=null) {
						String xy;
						xy=al_temp.get(position).geo.locgeo_google.longitude+" "+al_temp.get(position).geo.locgeo_google.latitude;
						Intent intent=new Intent();
						intent.setClass(mycontext, LocationActivity.class);
						intent.putExtra("xy", xy);
						intent.putExtra("chatmap", "MsgAdapter");
						intent.putExtra("address",al_temp.get(position).geo.geoloc_name);
						mycontext.startActivity(intent);
					}
					else {
						Toast.makeText(mycontext, mycontext.getString(R.string.noteToast), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			//查看点击事件
			viewHolder.item_linerLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					    // Passes the item's identifiers, name and HTML content to the chat screen.
					    Intent intent =new Intent();
					    intent.setClass(mycontext,  ChatActivity.class);
					    intent.putExtra("to", al_temp.get(position).docId);
					    intent.putExtra("icon", al_temp.get(position).icon);
					    intent.putExtra("actionbar_name", al_temp.get(position).appname);
					    intent.putExtra("appid", al_temp.get(position).appid);
					    intent.putExtra("userid", al_temp.get(position).id_user);
					    intent.putExtra("flag", "2");
					    intent.putExtra("htmlContent", al_temp.get(position).contentHtml);
					    mycontext.startActivity(intent);
				}
			});
			
			//头像点击
			viewHolder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					intent=new Intent(mycontext, ImagePaperBigActivity.class);
					intent.putExtra("url",al_temp.get(position).icon);
					intent.putExtra("hengping", "hengping");
					mycontext.startActivity(intent);
				}
			});
			
			//查看通知信息
			viewHolder.ll_looknote.setOnClickListener(new View.OnClickListener() {
				
				// Belongs to this row's listener, so a URL decoded on one click stays set for
				// later clicks on it.
				private String url_str=null;
				
				@Override
				public void onClick(View v) {
					if (al_temp.get(position).UserVarcharField1!=null) {
						try {
							// The stored field is URL-encoded, so it is decoded as UTF-8 before
							// going to the web screen.
							url_str=URLDecoder.decode(al_temp.get(position).UserVarcharField1, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					if (url_str!=null) {
						intent=new Intent(mycontext, WebNoticeActivity.class);
						intent.putExtra("url",url_str);
						intent.putExtra("from","MsgAdapter");
						mycontext.startActivity(intent);
					}else {
						Toast.makeText(mycontext, mycontext.getString(R.string.noteToast2), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		else{
			// Placeholder row: shows the no-notice text and hides the other parts while keeping
			// their space in the layout.
			viewHolder.contentHtml_textView.setText(mycontext.getString(R.string.jinriwutonggao));
			viewHolder.imageViewIcon.setVisibility(View.INVISIBLE);
			viewHolder.datetime_textView.setVisibility(View.INVISIBLE);
			viewHolder.schedule_textView.setVisibility(View.INVISIBLE);
			viewHolder.ll_looknote.setVisibility(View.INVISIBLE);
			viewHolder.ll_lookposition.setVisibility(View.INVISIBLE);
			
			viewHolder.view_line1.setVisibility(View.INVISIBLE);
			viewHolder.view_line2.setVisibility(View.INVISIBLE);
			viewHolder.image2.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	class ViewHolder{
		TextView datetime_textView;
		TextView schedule_textView;
		TextView contentHtml_textView;
		ImageView imageViewIcon;
		LinearLayout ll_lookposition;
		LinearLayout ll_looknote;
		RelativeLayout item_linerLayout;
		
		TextView task_textView;
		View view_line1;
		View view_line2;
		ImageView image;
		ImageView image2;
		public ViewHolder(View view) {
			imageViewIcon=(ImageView) view.findViewById(R.id.imageViewIcon);
			contentHtml_textView=(TextView) view.findViewById(R.id.contentHtml_textView);
			schedule_textView=(TextView) view.findViewById(R.id.schedule_textView);
			datetime_textView=(TextView) view.findViewById(R.id.datetime_textView);
			ll_lookposition=(LinearLayout) view.findViewById(R.id.ll_lookposition);
			ll_looknote=(LinearLayout) view.findViewById(R.id.ll_looknote);
			item_linerLayout=(RelativeLayout) view.findViewById(R.id.item_linerLayout);
			
			view_line1 = view.findViewById(R.id.view_line1);
			view_line2 = view.findViewById(R.id.view_line2);
			image = (ImageView) view.findViewById(R.id.image);
			image2 = (ImageView) view.findViewById(R.id.image2);
		}
	}
	
	/**
	 * Orders items by the date part of start_date, oldest first; an unparsable date sorts before
	 * every valid one, and two unparsable dates compare equal.
	 */
	public class Compare implements Comparator<Object>  {
		private int flag;
		@Override
		public int compare(Object lhs, Object rhs) {
			ListResult.Item it1 = (ListResult.Item) lhs;
			ListResult.Item it2 = (ListResult.Item) rhs;
			Date d1 = parseOrNull(it1.start_date);
			Date d2 = parseOrNull(it2.start_date);
			if (d1 == null || d2 == null) {
				// With d1 null and d2 valid this gives 0 - 1 = -1; both null gives 0.
				flag = (d1 == null ? 0 : 1) - (d2 == null ? 0 : 1);
			} else {
				flag = d1.compareTo(d2);
			}
			return flag;
		}
		
		/**
		 * Returns null instead of throwing so compare can rank bad dates lowest.
		 */
		private Date parseOrNull(String s) {
			try {
				return sdf.parse(s);
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

}
