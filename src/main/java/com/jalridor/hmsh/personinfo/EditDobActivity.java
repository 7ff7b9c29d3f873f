/*
 * Lets the user choose a date of birth on a separate date-picker screen and returns it to the
 * caller. onCreate sets up the action bar with a back action (flag 0) and a save action (flag 1),
 * fills the field from the "text" extra and opens the picker immediately. popSelectDob sends the
 * current field text as "dateTime" with request code 15, and onActivityResult shows the first ten
 * characters of the returned "result". back returns the trimmed field text with the flag and
 * finishes.
 */
package com.jalridor.hmsh.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.baidumap.MyBaiduLocation;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.setup.SelectDateActivity;

public class EditDobActivity extends Activity implements View.OnClickListener {
	private LinearLayout back_actionBar;// 左上角
	private LinearLayout title_linner;
	private TextView textView_dob;
	private ImageView imageView_pos;
	private MyBaiduLocation myBaiduLocation;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_dob);
		/** * 获取属性 */
		intent = getIntent();
		String text = intent.getStringExtra("text");
		// A missing or blank extra becomes empty, so the picker first receives an empty
		// "dateTime".
		if (text == null || text.trim().length() == 0) {
			text = "";
		}

		String actionBarTitle = intent.getStringExtra("actionBarTitle");
		final ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_common3);
		TextView tTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.textView_title);
		if (actionBarTitle == null || actionBarTitle.trim().length() <= 0) {
			tTitle.setText("");
		} else {
			tTitle.setText(actionBarTitle);
		}
		back_actionBar = (LinearLayout) mActionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.back_actionBar:
					back(0);
					break;
				}
			}
		});
		
		tTitle=(TextView)mActionBar.getCustomView().findViewById(R.id.textView_title11);
		tTitle.setText("保存");
		title_linner=(LinearLayout)mActionBar.getCustomView().findViewById(R.id.title_linner);
		title_linner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(1);
			}
		});
		textView_dob = (TextView) findViewById(R.id.textView_dob);
		imageView_pos = (ImageView) findViewById(R.id.imageView_pos);
		textView_dob.setText(text);
		// 监听事件
		textView_dob.setOnClickListener(this);
		imageView_pos.setOnClickListener(this);
		popSelectDob();
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.textView_dob:
			popSelectDob();
			break;
		}
	}
	
	private void popSelectDob(){
		selectDobPop=true;
		Intent selectDateIntent = new Intent(this, SelectDateActivity.class);
		// The field's CharSequence is passed as-is, so the picker sees exactly what is currently
		// displayed.
		selectDateIntent.putExtra("dateTime", textView_dob.getText());
		startActivityForResult(selectDateIntent, 15);
	}
	
	private Boolean selectDobPop=false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A result with no data Intent is ignored, so cancelling the picker without data leaves
		// the field unchanged.
		if(data!=null){
			int flag=data.getIntExtra("flag", 0);
			if(requestCode==15){
		        if (resultCode == RESULT_OK) {
		        	Toast.makeText(this, "dob change", Toast.LENGTH_SHORT).show();
		        	String userDob = data.getStringExtra("result");
		        	// Only the first ten characters are kept; for example, a value like
		        	// "1990-01-02 08:00" is shown as "1990-01-02". The returned string must be at
		        	// least ten characters long, or substring throws.
		        	userDob=userDob.substring(0,10);
		        	textView_dob.setText(userDob);
		        }
		    }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// 点击返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back(0) rather than the default handling, so the caller always
		// receives a result carrying a flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(0);
		}
		return false;
	}

	/**
	 * Both outcomes use RESULT_OK; the "flag" extra (0 cancel, 1 save) is what tells them apart.
	 */
	public void back(int flag) {
		Intent intent = new Intent();
		String text = textView_dob.getText().toString().trim();

		intent.putExtra("flag", flag);// 是否保存 0不保存 1保存
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		finish();
	}
}
