/*
 * Turns a tapped menu row into an action and carries it out on whichever host opened the menu.
 * action maps the row position to an action code through one of three tables, chosen by the popup
 * type and by which host field is set. onItemClick then picks the WebView (the mall tab's static
 * one, webView1 in WebActivity, otherwise video_webview) and runs the action. It reads session
 * values for addresses and for the chat extras. Any exception, such as a missing host or a
 * position outside the table, is printed and the tap is ignored.
 */
package com.jalridor.hmsh.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.jalridor.hmsh.CartListWebActivity;
import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.register.TitlePopup;
import com.special.ResideMenu.WebActivity;

import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * The "more" menu of the mall pages, in the mall tab (weiYingGouFragment set), in WebActivity
 * (webActivity set) or in CartListWebActivity (neither set). Its rows depend on the page type:
 * 3 (goods) Home, MSG, Share, Cart; 4 (stores, in the mall tab or WebActivity) customer service,
 * search in store, refresh; the others Home, MSG, Cart.
 */
public class WebViewWeiYingGouTitlePopup extends TitlePopup {
	/**
	 * These are action codes, and the tables below list them in row order. WebViewAssistTitlePopup
	 * also switches on HOME to CART.
	 */
	static final int HOME = 0, MSG = 1, SHARE = 2, CART = 3, SERVICE = 4, SEARCH = 5, REFRESH = 6;
	/**
	 * This table is package-visible so WebViewAssistTitlePopup can map its rows the same way.
	 */
	static final int[] HOME_MSG_SHARE_CART = { HOME, MSG, SHARE, CART };
	private static final int[] HOME_MSG_CART = { HOME, MSG, CART };
	private static final int[] SERVICE_SEARCH_REFRESH = { SERVICE, SEARCH, REFRESH };

	/**
	 * When both host fields are set, weiYingGouFragment takes precedence in every branch that
	 * checks them.
	 */
	public WebActivity webActivity;
	public WeiYingGouFragment weiYingGouFragment;

	public WebViewWeiYingGouTitlePopup(Activity activity, int width, int height, int type) {
		super(activity, width, height, type);
	}

	/**
	 * For example, type 4 with webActivity set and position 1 gives SEARCH. Type 4 with neither
	 * host set falls through to HOME_MSG_CART, where position 1 gives MSG. A position past the
	 * table's end throws, and onItemClick's catch absorbs it.
	 */
	private int action(int position) {
		if (type == 3) {
			return HOME_MSG_SHARE_CART[position];
		}
		if (type == 4 && (webActivity != null || weiYingGouFragment != null)) {
			return SERVICE_SEARCH_REFRESH[position];
		}
		return HOME_MSG_CART[position];
	}

	@Override
	protected void onItemClick(int position) {
		Activity host = (Activity) mContext;
		HashMap<String, String> user = new SessionManager(host.getApplicationContext()).getUserDetails();
		// Only SEARCH and REFRESH use this. From CartListWebActivity it is looked up as
		// video_webview.
		WebView webView = weiYingGouFragment != null ? WeiYingGouFragment.video_webview
				: (WebView) host.findViewById(webActivity != null ? R.id.webView1 : R.id.video_webview);
		try {
			switch (action(position)) {
			case HOME:
				openTab(host, R.id.ll_weiyinggou);
				// The static mall WebView may be null, and then only the tab switch happens.
				if (WeiYingGouFragment.video_webview != null) {
					WeiYingGouFragment.video_webview.loadUrl(user.get("firstPageUrl"));
				}
				break;
			case MSG:
				openTab(host, R.id.ll_msg);
				break;
			case SHARE:
				if (weiYingGouFragment != null) {
					weiYingGouFragment.showShare();
				} else if (webActivity != null) {
					// From WebActivity the share sheet is built here, with the current page
					// address as its text.
					ShareSDK.initSDK(host);
					OnekeyShare oks = new OnekeyShare();
					oks.disableSSOWhenAuthorize();
					oks.setNotification(R.drawable.ic_launcher1, host.getString(R.string.app_name));
					oks.setTitle(host.getString(R.string.share));
					oks.setText(WebActivity.currentUrl);
					oks.show(host);
				} else {
					((CartListWebActivity) host).showShare();
				}
				break;
			case CART:
				if (weiYingGouFragment != null) {
					weiYingGouFragment.gotoCart();
				} else if (webActivity != null) {
					webActivity.gotoCart();
				} else {
					((CartListWebActivity) host).gotoCart();
				}
				break;
			case SERVICE:
				// SERVICE reads docId from the page address's beginappi block. If there is no
				// docId, the tap does nothing.
				String url = weiYingGouFragment != null ? WeiYingGouFragment.currentUrl : WebActivity.currentUrl;
				String docId = appiValue(url, "docId");
				if (docId != null) {
					Intent intent = new Intent(host, ChatActivity.class);
					// NEW_TASK together with CLEAR_TOP brings back a ChatActivity already in the
					// task by closing the activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("to", docId);
					intent.putExtra("icon", user.get("ICON"));
					intent.putExtra("actionbar_name", host.getString(R.string.customer_service));
					intent.putExtra("appid", "7");
					intent.putExtra("userid", user.get("IdUser"));
					intent.putExtra("flag", "2");
					// The msubject value from the same block is sent as htmlContent, or null if
					// the block lacks it.
					intent.putExtra("htmlContent", appiValue(url, "msubject"));
					intent.putExtra("fromweiyinggou", "fromweiyinggou");
					host.startActivity(intent);
				}
				break;
			case SEARCH:
				if (weiYingGouFragment != null) {
					weiYingGouFragment.handleUrl(webView, WeiYingGouFragment.storesSearchUrl, user.get("SessionId"));
				} else {
					// This is reached only when weiYingGouFragment is null. The SEARCH row exists
					// only when a host is set, so webActivity is set here.
					webActivity.handleUrl(webView, WebActivity.storesSearchUrl, user.get("SessionId"));
				}
				break;
			case REFRESH:
				webView.reload();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a tab of the main screen, closing the separate screen the menu was opened in.
	 */
	static void openTab(Activity host, int tabId) {
		// The main screen itself is kept. Any other host is finished so the main screen comes
		// forward.
		if (host != CommonField.chatNewActivity) {
			host.finish();
		}
		// If no main screen is recorded, only the finish happens. performClick runs the tab's own
		// click handling, as if the tab had been tapped.
		if (CommonField.chatNewActivity != null) {
			View tab = CommonField.chatNewActivity.findViewById(tabId);
			tab.performClick();
		}
	}

	/**
	 * The value of key in the "beginappi&amp;k=v&amp;...&amp;endappi" part of a page address, or null.
	 */
	static String appiValue(String url, String key) {
		// Both markers must appear in the address, or there is no block and the result is null.
		if (url == null || !url.contains("beginappi&") || !url.contains("&endappi")) {
			return null;
		}
		// This takes the text between the first beginappi& and the first &endappi. For example,
		// x?beginappi&docId=12&msubject=hi&endappi gives docId=12&msubject=hi.
		String api = url.substring(url.indexOf("beginappi&") + "beginappi&".length(), url.indexOf("&endappi"));
		for (String pair : api.split("&")) {
			// The limit of 2 keeps any further = inside the value, so q=a=b gives key q and value
			// a=b. A pair without = is skipped, and the first pair whose key matches wins.
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && kv[0].equals(key)) {
				return kv[1];
			}
		}
		return null;
	}
}
