/*
 * Shows a two-button confirm dialog with a title and message from the caller, and reports which
 * button was pressed through optional listener callbacks. The constructor only stores the texts.
 * Dialog runs onCreate on the first show(), and that is where the views are looked up and filled
 * in. showDialog centres the window, sets its animation, shows it and then stretches it to the
 * display width, so the host Context must be an Activity. Either button calls its listener, if one
 * is set, and then dismisses the dialog.
 */
package com.jalridor.hmsh.collect.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalridor.hmsh.R;

public class DeleteManageDialog extends Dialog {

	private View confirm = null;
	private View cancel = null;
	private Context context = null;
	private String strTitle = "";
	private TextView title;
	private TextView title_tv;
	private String strMsg = "";
	private OnConfirmListener onConfirmListener = null;
	private OnCancelListener onCancelListener = null;

	/**
	 * Title and Msg are only stored here; onCreate copies them into the views when the dialog is
	 * first shown.
	 */
	public DeleteManageDialog(Context context, String Title, String Msg) {
		super(context);
		this.context = context;
		strMsg = Msg;
		strTitle = Title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must contain every id looked up below, because a missing view comes back null
		// and the setText or setOnClickListener call on it throws.
		setContentView(R.layout.delete_manage_dialog);
		confirm = (View) this.findViewById(R.id.settingConfirmRelogin);
		cancel = (View) this.findViewById(R.id.settingCancelRelogin);
		
		title = (TextView) findViewById(R.id.title);
		title.setText(strTitle);
		title_tv = (TextView) findViewById(R.id.title_tv);   
		title_tv.setText(strMsg);
			
		//去掉标题分割线
		try {
			// getIdentifier returns 0 when the platform has no such id, and a missing divider
			// makes setBackgroundColor throw; the catch keeps either case from stopping onCreate.
			// Colour 0 is fully transparent, which hides the line.
			int dividerID = context.getResources().getIdentifier("android:id/titleDivider", null, null);  	
			View divider = findViewById(dividerID);
			divider.setBackgroundColor(0); 
		} catch (Exception e) {
			e.printStackTrace();
		}  
		
		//确定
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a listener set after show() still
				// takes effect; with none set the click only dismisses.
				if(onConfirmListener != null) {
					onConfirmListener.confirm();
				}
				DeleteManageDialog.this.dismiss();
			}
		});
		//取消
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// This is the dialog's own nested interface, not DialogInterface.OnCancelListener,
				// so it fires only from this click and not when the dialog is cancelled by back or
				// an outside touch.
				if(onCancelListener != null) {
					onCancelListener.cancel();
				}
				DeleteManageDialog.this.dismiss();
			}
		});
			
	}
	
	//显示dialog
	public void showDialog() {
	
		// Gravity and animation are set on the window before show() so the opening animation
		// already uses them.
		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		
		dialogWindow.setWindowAnimations(R.style.delete_img_dialog_animation);
		// On the first call show() runs onCreate, which fills the views, before the width change
		// below is applied.
		this.show();
        // The stored Context is cast to Activity; a non-Activity Context throws ClassCastException
        // here, after the dialog is already showing.
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow()
                .getAttributes();
        // Display.getWidth gives the full screen width in pixels, so on a 1080-pixel-wide screen
        // the dialog becomes 1080 pixels wide; the height keeps the value read from getAttributes.
        p.width = d.getWidth();
        
        getWindow().setAttributes(p);
        
        dialogWindow.setBackgroundDrawableResource(R.drawable.background_dialog);

	}
	
		
	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	/**
	 * Overloads the inherited Dialog.setOnCancelListener rather than replacing it; passing a
	 * DialogInterface.OnCancelListener selects the inherited method instead.
	 */
	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}
	
	//定义接口
	public interface OnConfirmListener {
		public void confirm();
	}
	public interface OnCancelListener {
		public void cancel();
	}
	
}
