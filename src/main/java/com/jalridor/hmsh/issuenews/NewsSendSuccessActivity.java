/*
 * A confirmation screen shown after a post is published, offering a share button. The content to
 * share comes from the static text and listImages, which other code fills before this screen
 * opens. The action-bar back item and the hardware back key both call back(). back() tells
 * CommonField.chatNewActivity to go to its "newsSendSuccessActivity" fragment and then finishes. A
 * touch that no view consumes finishes the activity without that notification.
 */
package com.jalridor.hmsh.issuenews;

import android.app.ActionBar;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.CommonField;

import java.util.ArrayList;

public class NewsSendSuccessActivity extends Activity implements
		View.OnClickListener {

	private String endpoint;
	private SessionManager session;

	private LinearLayout title_linner;
	private LinearLayout back_actionBar;
	private Button button_share;

	private String sessionId;
	/**
	 * Static, so text and listImages must already be set when the share button is pressed. Their
	 * values persist after this activity finishes.
	 */
	public static String text;
	public static ArrayList<String> listImages;
	private String uploadBuffer;
	private String docId;
	private WPService restService;

	// 拍照
	private static final int TAKE_PICTURE = 0;
	private static String path = "";
	private String picPath;

	Uri uri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newssend_success);
		android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();

		getIntent();

		setActionBar();


		button_share = (Button) findViewById(R.id.button_share);
		button_share.setOnClickListener(this);

	}

	/**
	 * Replaces the default action bar with a custom layout that holds the title and the back item.
	 */
	private void setActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);

		TextView textView_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		textView_title.setText("发布成功");

		back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(
				R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.back_actionBar:
					back();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		finish();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs back(). The method returns false for every key and never calls super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}

		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_share:
			shareWeiChat();
			break;
		default:
			break;
		}
	}

	public void back() {
		CommonField.chatNewActivity.gotoFragment("newsSendSuccessActivity");
		finish();
	}

	protected void shareWeiChat() {
		// && binds tighter than ||, so sharing opens when either the text is non-empty or at least
		// one image exists.
		if (text != null && text.length() > 0 || listImages != null
				&& listImages.size() > 0) {

			showShare();
		}
	}

	private void showShare() {
		// The SDK is initialised on every share, before OnekeyShare is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭SSO授权
		oks.disableSSOWhenAuthorize();

		oks.setNotification(R.drawable.ic_launcher2,
				this.getString(R.string.app_name));
		oks.setTitle(this.getString(R.string.share));
		if (text != null && text.length() > 0) {
			oks.setText(text);
		}

		if (listImages != null && listImages.size() > 0) {
			// Only the first image is shared; any other entries in listImages are ignored.
			oks.setImagePath(listImages.get(0));
		}

		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(this.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.show(this);
	}

}
