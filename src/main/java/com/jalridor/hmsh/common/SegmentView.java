package com.jalridor.hmsh.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalridor.hmsh.inter_face.SegmentViewListener;

/**
 * A row of tabs: each child view is a tab, exactly one is selected, and choosing another tells
 * the SegmentViewListener its position.
 */
public class SegmentView extends LinearLayout {
	private SegmentViewListener segmentViewListener;

	public SegmentView(Context context) {
		super(context);
	}

	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClickListner(SegmentViewListener listener) {
		segmentViewListener = listener;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		child.setSelected(getChildCount() == 1);
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					return;
				}
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).setSelected(getChildAt(i) == v);
				}
				if (segmentViewListener != null) {
					segmentViewListener.onSegmentViewClick(indexOfChild(v));
				}
			}
		});
	}
}
