/*
 * Handles taps on the assistant tab's menu. It maps the tapped position through
 * WebViewWeiYingGouTitlePopup.HOME_MSG_SHARE_CART and acts on assistFragment. Home passes the
 * session's assistPageUrl and session id to handleUrl with the fragment's video_webview. MSG
 * switches to the main screen's message tab, and Share and Cart are left to the fragment.
 */
package com.jalridor.hmsh.fragment;

import android.app.Activity;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.register.TitlePopup;

import java.util.HashMap;

/**
 * The "more" menu of the assistant tab (assistFragment): Home, MSG, and on goods pages also
 * Share and Cart, in that order.
 */
public class WebViewAssistTitlePopup extends TitlePopup {
	/**
	 * The caller sets this before any tap. While it is null, Home, Share and Cart end in an
	 * exception that the catch only prints.
	 */
	public AssistFragment assistFragment;

	public WebViewAssistTitlePopup(Activity activity, int width, int height, int type) {
		super(activity, width, height, type);
	}

	@Override
	protected void onItemClick(int position) {
		Activity host = (Activity) mContext;
		HashMap<String, String> user = new SessionManager(host.getApplicationContext()).getUserDetails();
		try {
			switch (WebViewWeiYingGouTitlePopup.HOME_MSG_SHARE_CART[position]) {
			case WebViewWeiYingGouTitlePopup.HOME:
				assistFragment.handleUrl(AssistFragment.video_webview, user.get("assistPageUrl"),
						user.get("SessionId"));
				break;
			case WebViewWeiYingGouTitlePopup.MSG:
				WebViewWeiYingGouTitlePopup.openTab(host, R.id.ll_msg);
				break;
			case WebViewWeiYingGouTitlePopup.SHARE:
				assistFragment.showShare();
				break;
			case WebViewWeiYingGouTitlePopup.CART:
				assistFragment.gotoCart();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
