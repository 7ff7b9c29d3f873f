package com.jalridor.hmsh.register;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One row of a TitlePopup: its title and the icon drawn beside it.
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
