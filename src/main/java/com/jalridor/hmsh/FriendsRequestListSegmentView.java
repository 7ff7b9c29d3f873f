/*
 * Builds a two-tab segmented control by adding two equal-width text tabs to the SegmentView base,
 * each with its own background and a shared text-color selector.
 */
package com.jalridor.hmsh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.hmsh.common.SegmentView;

/**
 * The two tabs of the friend requests screen: requests received (0) and requests sent (1).
 */
public class FriendsRequestListSegmentView extends SegmentView {

	public FriendsRequestListSegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The add order decides which child comes first: received on the left with seg_left, then
		// sent on the right with seg_right.
		addTab(R.string.friends_request_segment_received, R.drawable.seg_left);
		addTab(R.string.friends_request_segment_sent, R.drawable.seg_right);
	}

	private void addTab(int text, int background) {
		TextView tab = new TextView(getContext());
		// A width of 0 with weight 1 splits the row evenly, so each of the two tabs gets half the
		// width.
		tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		tab.setText(getContext().getString(text));
		tab.setGravity(Gravity.CENTER);
		tab.setPadding(3, 12, 3, 12);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tab.setBackgroundResource(background);
		// A color state list is parsed from the selector XML for each tab. If parsing fails, the
		// tab keeps its default text color, and the parser is closed in finally either way.
		XmlResourceParser xrp = getResources().getXml(R.drawable.seg_text_color_selector);
		try {
			tab.setTextColor(ColorStateList.createFromXml(getResources(), xrp));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			xrp.close();
		}
		addView(tab);
	}
}
