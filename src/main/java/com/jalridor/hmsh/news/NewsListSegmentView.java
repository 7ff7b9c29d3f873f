/*
 * Builds a five-tab segmented control as a horizontal row of equally weighted TextViews, styled
 * with one shared colour selector and left, middle and right backgrounds, with the first tab
 * selected at start. Tapping an unselected tab makes it the only selected one. It then reports the
 * tab's index (0 to 4), first to the optional onSegmentViewClickListener together with the tapped
 * view, then to the SegmentViewListener set through setClickListner. Tapping the tab that is
 * already selected does nothing. Labels and text size can be changed afterwards through
 * setSegmentText and setSegmentTextSize.
 */
package com.jalridor.hmsh.news;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.inter_face.SegmentViewListener;

public class NewsListSegmentView extends LinearLayout{
	private TextView textView1,textView2,textView3,textView4,textView5;
	private Context context;
	private SegmentViewListener segmentViewListener;
	
	/**
	 * Optional callback that is null-checked before use, unlike segmentViewListener, which must be
	 * set through setClickListner before the first tap on an unselected tab.
	 */
	private onSegmentViewClickListener listener;

	public interface onSegmentViewClickListener{
		void onSegmentViewClick(View v, int position);
	}
	
	public NewsListSegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewsListSegmentView(Context context) {
		super(context);
		init();
	}

	private void init() {
		
		context = getContext();
		
		textView1 = new TextView(getContext());
		textView2 = new TextView(getContext());
		textView3 = new TextView(getContext());
		textView4 = new TextView(getContext());
		textView5 = new TextView(getContext());
		
		// Width 0 with weight 1 makes the five tabs split the row width equally, whatever the
		// length of their text.
		textView1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		textView2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		textView3.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		textView4.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		textView5.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		
		textView1.setText(context.getString(R.string.friends));
		textView2.setText(context.getString(R.string.merchant));
		textView3.setText(context.getString(R.string.ME));
		textView4.setText(context.getString(R.string.work));
		textView5.setText(context.getString(R.string.require));

		// One ColorStateList is parsed from the selector XML and shared by all five tabs, so their
		// text colour follows the selected state; if parsing throws, the tabs keep their default
		// colour, and the parser is closed either way.
		XmlResourceParser xrp = getResources().getXml(R.drawable.seg_text_color_selector);
	    ColorStateList csl;
	    try {
	        csl = ColorStateList.createFromXml(getResources(),xrp);
	        textView1.setTextColor(csl);
	        textView2.setTextColor(csl);
	        textView3.setTextColor(csl);
	        textView4.setTextColor(csl);
	        textView5.setTextColor(csl);
	        
	    } catch (Exception e) {
	    } finally {
	        xrp.close();
	    }
	    
		textView1.setGravity(Gravity.CENTER);
		textView2.setGravity(Gravity.CENTER);
		textView3.setGravity(Gravity.CENTER);
		textView4.setGravity(Gravity.CENTER);
		textView5.setGravity(Gravity.CENTER);
		//这里设置padding
		textView1.setPadding(3, 12, 3, 12);
		textView2.setPadding(3, 12, 3, 12);
		textView3.setPadding(3, 12, 3, 12);
		// The last two tabs use 12 px horizontal padding and the first three use 3 px; setPadding
		// takes raw pixels, not dp.
		textView4.setPadding(12, 12, 12, 12);
		textView5.setPadding(12, 12, 12, 12);
		
		// 15 dp by default, reduced to 13 dp when AndroidMethod.getLanguage() returns "en"; the
		// second call simply overrides the first.
		setSegmentTextSize(15);
		
		if( AndroidMethod.getLanguage().equals("en")){
			setSegmentTextSize(13);
		}
		
		textView1.setBackgroundResource(R.drawable.seg_left);
		textView2.setBackgroundResource(R.drawable.seg_mid);
		textView3.setBackgroundResource(R.drawable.seg_mid);
		textView4.setBackgroundResource(R.drawable.seg_mid);
		textView5.setBackgroundResource(R.drawable.seg_right);
		
		// The first tab is selected before any listener is attached, so setting this initial state
		// fires no callback.
		textView1.setSelected(true);
		// Clearing the children first keeps the row at exactly five tabs.
		removeAllViews();
		addView(textView1);
		addView(textView2);
		addView(textView3);
		addView(textView4);
		addView(textView5);
		
		invalidate();
		
		// Each tab handler ignores taps on the already selected tab, so callbacks fire only when
		// the selection changes. The handlers read the textView fields at click time, so views
		// swapped in through the setters are the ones that get toggled.
		textView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!textView1.isSelected()){
					textView1.setSelected(true);
					textView2.setSelected(false);
					textView3.setSelected(false);
					textView4.setSelected(false);
					textView5.setSelected(false);
					if(listener != null)
						listener.onSegmentViewClick(textView1, 0);
					
					segmentViewListener.onSegmentViewClick(0);
				}
				
			}
			
		});
		textView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!textView2.isSelected()){
					textView2.setSelected(true);
					textView1.setSelected(false);
					textView3.setSelected(false);
					textView4.setSelected(false);
					textView5.setSelected(false);
					
					if(listener != null)
						listener.onSegmentViewClick(textView2, 1);
					segmentViewListener.onSegmentViewClick(1);
				}
			}
			
		});
		textView3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!textView3.isSelected()){
					textView3.setSelected(true);
					textView1.setSelected(false);
					textView2.setSelected(false);
					textView4.setSelected(false);
					textView5.setSelected(false);
					
					if(listener != null)
						listener.onSegmentViewClick(textView3, 2);
					segmentViewListener.onSegmentViewClick(2);
				}
			}
			
		});
		textView4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!textView4.isSelected()){
					textView3.setSelected(false);
					textView1.setSelected(false);
					textView2.setSelected(false);
					textView4.setSelected(true);
					textView5.setSelected(false);
					
					if(listener != null)
						listener.onSegmentViewClick(textView4, 3);
					segmentViewListener.onSegmentViewClick(3);
				}
			}
			
		});
		textView5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!textView5.isSelected()){
					textView3.setSelected(false);
					textView1.setSelected(false);
					textView2.setSelected(false);
					textView4.setSelected(false);
					textView5.setSelected(true);
					
					if(listener != null)
						listener.onSegmentViewClick(textView5, 4);	
					segmentViewListener.onSegmentViewClick(4);
				}
			}
			
		});
	}
	
	/**
	 * Applies the size in density-independent units to all five tabs, so 15 gives the same
	 * physical size on any screen density.
	 */
	public void setSegmentTextSize(int dp){
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
		textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
		textView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
		textView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
	}
	
	/**
	 * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating: 15 dp
	 * at density 1.5 gives 22.5 + 0.5 = 23 px.
	 */
	private static int dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Positions outside 0 to 4 match no branch and change nothing.
	 */
	public void setSegmentText(CharSequence text, int position){
		if(position == 0)
			textView1.setText(text);
		if(position == 1)
			textView2.setText(text);
		if(position == 2)
			textView3.setText(text);
		if(position == 3)
			textView4.setText(text);
		if(position == 4)
			textView5.setText(text);
	}
	
	public void setClickListner(SegmentViewListener listener){
		segmentViewListener = listener;
	}

	public TextView getTextView1() {
		return textView1;
	}

	/**
	 * Only the field is replaced; the old view stays in the layout, and the new one is not added,
	 * styled or given a click listener here.
	 */
	public void setTextView1(TextView textView1) {
		this.textView1 = textView1;
	}

	public TextView getTextView2() {
		return textView2;
	}

	public void setTextView2(TextView textView2) {
		this.textView2 = textView2;
	}

	public TextView getTextView3() {
		return textView3;
	}

	public void setTextView3(TextView textView3) {
		this.textView3 = textView3;
	}

	public TextView getTextView4() {
		return textView4;
	}

	public void setTextView4(TextView textView4) {
		this.textView4 = textView4;
	}

	public TextView getTextView5() {
		return textView5;
	}

	public void setTextView5(TextView textView5) {
		this.textView5 = textView5;
	}
	
	

}
