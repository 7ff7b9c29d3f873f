/*
 * Stand-in for a single-choice popup library (com.geniuseoe2012.popwindow) that no registry
 * serves: a popup over the parent view with a title, a single-choice list (the first item chosen
 * at the start) and an OK button, which calls the OK listener and closes the popup. show(true)
 * shows it, show(false) closes it. Its views are built in code.
 */
package com.geniuseoe2012.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class SingleChoicePopWindow {
	private final View parent;
	private final PopupWindow popup;
	private final TextView title;
	private final ListView listView;
	private View.OnClickListener okListener;

	public SingleChoicePopWindow(Context context, View parent, List<String> items) {
		this.parent = parent;
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFFFFFFF);
		layout.setPadding(padding, padding, padding, padding);
		title = new TextView(context);
		title.setTextColor(0xFF000000);
		title.setTextSize(18);
		layout.addView(title);
		listView = new ListView(context);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
		listView.setItemChecked(0, true);
		layout.addView(listView);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onClick(v);
				}
				popup.dismiss();
			}
		});
		layout.addView(ok);
		popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		popup.setOutsideTouchable(true);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setOnOKButtonListener(View.OnClickListener listener) {
		okListener = listener;
	}

	/** The position of the chosen item. */
	public int getSelectItem() {
		return listView.getCheckedItemPosition();
	}

	public void show(boolean show) {
		if (show) {
			popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			popup.dismiss();
		}
	}
}
