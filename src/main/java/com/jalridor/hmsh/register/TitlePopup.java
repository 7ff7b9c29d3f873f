package com.jalridor.hmsh.register;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.forgetpwd.ForgetPwdActivity;
import com.jalridor.hmsh.personinfo.EditMobileActivity;

/**
 * A drop-down menu of ActionItems shown below the view that was tapped. Choosing a row closes
 * the menu and hands the row's position to onItemClick; here that is the country code choice
 * (0 China, 1 Hong Kong) of the screen that opened it.
 */
public class TitlePopup extends PopupWindow {
	protected final Context mContext;
	/** Which menu of its screen this is; the subclasses choose their actions by it. */
	protected final int type;
	private final LinearLayout mItems;

	public TitlePopup(Context context, int width, int height, int type) {
		super(context);
		this.mContext = context;
		this.type = type;
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		setContentView(mItems);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xF0333333));
	}

	public void addAction(ActionItem action) {
		final int position = mItems.getChildCount();
		int padding = AndroidMethod.dip2px(mContext, 10);
		TextView row = new TextView(mContext);
		row.setText(action.mTitle);
		row.setTextColor(Color.WHITE);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding * 2, padding, padding * 2, padding);
		row.setCompoundDrawablePadding(padding);
		row.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onItemClick(position);
			}
		});
		mItems.addView(row);
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	protected void onItemClick(int position) {
		if (mContext instanceof RegisterActivity) {
			((RegisterActivity) mContext).setCountryCode(position);
		} else if (mContext instanceof ForgetPwdActivity) {
			((ForgetPwdActivity) mContext).setCountryCode(position);
		} else if (mContext instanceof EditMobileActivity) {
			((EditMobileActivity) mContext).setCountryCode(position);
		}
	}
}
