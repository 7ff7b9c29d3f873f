package com.jalridor.hmsh.merchantspush;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sideways strip of related goods on a merchant post; the same list as the one of the
 * contactgroup package.
 */
public class HorizontalListView extends com.jalridor.hmsh.contactgroup.HorizontalListView {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
