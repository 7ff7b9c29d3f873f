package com.jalridor.hmsh.issuenews;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.jalridor.hmsh.R;

/**
 * The menu shown when a post being written is left: save it as a draft, leave without saving, or
 * stay. placeholderFragment is the compose fragment, set when IssueNewsActivity builds it.
 */
public class IssueNewListMenuActivity extends Activity implements View.OnClickListener {
	public static IssueNewsActivity.PlaceholderFragment placeholderFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_new_list_menu);
		// 弹出窗体宽度为屏幕宽度，显示在底部
		WindowManager.LayoutParams params = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		params.width = dm.widthPixels;
		params.y = 1500;
		getWindow().setAttributes(params);
		findViewById(R.id.button_save).setOnClickListener(this);
		findViewById(R.id.button_notSave).setOnClickListener(this);
		findViewById(R.id.button_quit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_save:
			// The pictures are listed (as SD copies) first, since the draft stores their paths.
			placeholderFragment.addImgPathToList();
			placeholderFragment.saveIssueInfoToDb();
			placeholderFragment.finishSelf();
			break;
		case R.id.button_notSave:
			placeholderFragment.finishSelf();
			break;
		}
		finish();
	}
}
