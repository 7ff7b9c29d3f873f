/*
 * Builds a dialog in code: the Builder stores a title, a content view and up to two buttons, and
 * create lays them out in a white vertical box without a window title. create must come last,
 * since it reads the values set before it.
 */
package com.jalridor.hmsh.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.hmsh.common.AndroidMethod;

/**
 * A confirmation dialog made by its Builder: a title, the caller's content view, and a
 * positive and a negative button side by side.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Each setter stores its value and returns the Builder, so calls can be chained.
	 */
	public static class Builder {
		private final Context context;
		private String title;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 12 dp of padding, converted to pixels, separates the box edge, the title, the
			// content and the buttons.
			int padding = AndroidMethod.dip2px(context, 12);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			layout.setPadding(padding, padding, padding, padding);
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextColor(Color.BLACK);
			titleView.setTextSize(18);
			titleView.setGravity(Gravity.CENTER);
			titleView.setPadding(0, 0, 0, padding);
			layout.addView(titleView);
			// The content view becomes a child of this layout, so it cannot be in another parent
			// when create runs.
			if (contentView != null) {
				layout.addView(contentView);
			}
			LinearLayout buttons = new LinearLayout(context);
			buttons.setPadding(0, padding, 0, 0);
			// The positive button is added first, so it sits to the left of the negative one.
			addButton(buttons, dialog, positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			addButton(buttons, dialog, negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			layout.addView(buttons);
			dialog.setContentView(layout);
			return dialog;
		}

		private void addButton(LinearLayout buttons, final CustomDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button whose text was never set is left out, so a dialog can have two, one or no
			// buttons.
			if (text == null) {
				return;
			}
			Button button = new Button(context);
			button.setText(text);
			// Zero width with weight 1 makes the buttons share the row equally.
			button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener, the dialog stays open unless the listener closes it;
					// without one, the button only dismisses the dialog.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			buttons.addView(button);
		}
	}
}
