/*
 * Stand-in for HackyViewPager, a class of PhotoView's sample app (uk.co.senab.photoview) that the
 * served PhotoView library lacks: a support-v4 ViewPager that swallows the IllegalArgumentException
 * a PhotoView's multi-touch zoom can throw out of the pager's touch interception.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {
	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
