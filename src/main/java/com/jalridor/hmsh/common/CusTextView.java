/*
 * On finger lift it maps the touch point to a character offset through the text layout and looks
 * for a ClickableSpan there. If one is found, the link runs and the event is consumed. Otherwise
 * TextView's own touch handling runs.
 */
package com.jalridor.hmsh.common;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A message TextView whose links (Linkify) open when tapped, while a tap elsewhere reaches its
 * click listener and a long press its long-click listener.
 */
public class CusTextView extends TextView {

	public CusTextView(Context context) {
		super(context);
	}

	public CusTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			ClickableSpan link = linkAt(event);
			if (link != null) {
				// Drops the pending long-press check, so lifting over a link does not also fire
				// the long-click listener.
				cancelLongPress();
				setPressed(false);
				link.onClick(this);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private ClickableSpan linkAt(MotionEvent event) {
		Layout layout = getLayout();
		if (!(getText() instanceof Spanned) || layout == null) {
			return null;
		}
		// Turns view coordinates into layout coordinates by removing the padding and adding the
		// scroll offset.
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		// getOffsetForHorizontal snaps to the nearest character, so a tap in the blank space past
		// a line's ends is rejected here rather than matching the link at the line's edge.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] links = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
		// When several spans overlap the offset, the first one returned wins.
		return links.length > 0 ? links[0] : null;
	}
}
