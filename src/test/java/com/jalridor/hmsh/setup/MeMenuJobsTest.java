/*
 * Checks the rows of the Me tab's menu and the screens they open: web pages for orders, vouchers
 * and the shop, the QR scanner, and the About screen with its version check and update download.
 * row finds a menu row by its string resource, and open follows a row that starts WebActivity.
 * Pages are checked by fetching the URL that the WebView last loaded, through MallJobsTest.fetch.
 * The update test sets the system properties stub.latestVersion and stub.apk before signing in,
 * and clears them in a finally block so later tests see neither.
 */
package com.jalridor.hmsh.setup;

import static com.jalridor.hmsh.fragment.MallJobsTest.fetch;
import static com.jalridor.hmsh.fragment.MallJobsTest.link;
import static com.jalridor.hmsh.fragment.MallJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.hmsh.CartListWebActivity;
import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.collect.util.DeleteManageDialog;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.fragment.MallJobsTest;
import com.jalridor.hmsh.fragment.WeiYingGouFragment;
import com.special.ResideMenu.WebActivity;
import com.zf.myzxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.User;
import stubserver.WebPages;

@RunWith(RobolectricTestRunner.class)
public class MeMenuJobsTest {

	/** The row of the Me tab's menu with this name, as the list shows it. */
	static View row(ChatNewActivity main, int name) {
		main.findViewById(R.id.ll_me).performClick();
		ListView[] list = new ListView[1];
		// The wait ends only once the fragment's list has an adapter, since rows are built from
		// the adapter below.
		TestSupport.waitFor("the Me tab", () -> {
			for (Fragment f : main.getFragmentManager().getFragments()) {
				if (f instanceof SetupFragment && f.getView() != null) {
					list[0] = (ListView) f.getView().findViewById(R.id.listView_personinfo);
				}
			}
			return list[0] != null && list[0].getAdapter() != null;
		});
		ListAdapter adapter = list[0].getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built straight from the adapter, not taken from the list's children, so
			// a row is found even when it would lie outside the visible area.
			View row = adapter.getView(i, null, list[0]).findViewById(R.id.person_info_row);
			// contentEquals compares the resource string with the TextView's CharSequence,
			// whatever its concrete type.
			if (row != null && main.getString(name).contentEquals(
					((TextView) row.findViewById(R.id.person_info_item_name)).getText())) {
				return row;
			}
		}
		// A missing row fails the test at once, unlike MeJobsTest.row, which returns null so that
		// its caller can keep polling.
		throw new AssertionError("no row " + main.getString(name));
	}

	/** Opens a row that shows a web page: the WebActivity it starts, and that page. */
	static WebActivity open(ChatNewActivity main, int name) {
		row(main, name).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(WebActivity.class, next).setup().get();
	}

	@Test
	public void myOrdersVouchersAndShopShowTheirPages() {
		User u = TestSupport.newUser("13900120201", "secret1");
		ChatNewActivity main = TestSupport.signIn(u);
		String site = TestSupport.server().site();
		// An item is added to the cart and checked out, so the user has an order before the menu
		// pages are read.
		fetch(site + "/estores/Home/Cart/add?id=3");
		fetch(site + "/estores/Home/Cart/checkout");

		WebActivity orders = open(main, R.string.My_orders);
		String url = shadowOf((WebView) orders.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(site + "/estores/Home/Cart/Orderlist", url);
		assertTrue(fetch(url).contains("None yet"));

		WebActivity vouchers = open(main, R.string.My_voucher);
		WebView web = (WebView) vouchers.findViewById(R.id.webView1);
		String page = fetch(shadowOf(web).getLastLoadedUrl());
		assertTrue(page, page.contains("Voucher 50 45.00 unpaid"));
		// The order is taken from the server's shop part, filtered by this user's id, so the link
		// text below can be built from its sn.
		WebPages.Order order = TestSupport.server().store.part(WebPages.Shop.class).orders.stream()
				.filter(o -> o.userId.equals(u.id_user)).findFirst().get();
		// The link is found by its text in the fetched page, and tapping it in the WebView must
		// start CartListWebActivity, carrying the page URL as the "url" extra.
		tap(web, link(page, order.sn + " Voucher 50 45.00 unpaid"));
		Intent pay = shadowOf(vouchers).getNextStartedActivity();
		assertEquals(CartListWebActivity.class.getName(), pay.getComponent().getClassName());
		assertTrue(fetch(pay.getStringExtra("url")).contains("Pay with WeChat"));

		WebActivity shop = open(main, R.string.My_Shop);
		assertTrue(fetch(shadowOf((WebView) shop.findViewById(R.id.webView1)).getLastLoadedUrl()).contains("My shop"));
	}

	@Test
	public void theScanButtonsOpenTheScanner() {
		ChatNewActivity main = TestSupport.signIn(TestSupport.newUser("13900120202", "secret1"));
		row(main, R.string.QR_ocde).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.ll_weiyinggou).performClick();
		// The scanner button belongs to the mall tab's view, so the test waits until the mall's
		// web view has loaded before tapping it.
		TestSupport.waitFor("the mall", () -> MallJobsTest.loaded(main, WeiYingGouFragment.video_webview));
		main.findViewById(R.id.iv_scan).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionAndThatItIsTheLatest() {
		ChatNewActivity main = TestSupport.signIn(TestSupport.newUser("13900120203", "secret1"));
		row(main, R.string.about).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().endsWith("V 1.0 Building 1"));
		TextView update = (TextView) about.findViewById(R.id.textView_update);
		// The About screen checks the version with the server after it opens, so the no_new1 text
		// is polled for rather than read once.
		TestSupport.waitFor("the version check", () -> update.getText().toString().contains(about.getString(R.string.no_new1)));
	}

	@Test
	public void aNewerVersionIsOfferedOnceADayAndDownloadedFromAbout() throws Exception {
		Path apk = Files.createTempFile("hmsh", ".apk");
		Files.write(apk, "new app".getBytes(StandardCharsets.UTF_8));
		// With these properties set before sign-in, the server reports version 2 and serves this
		// temporary file as the app.
		System.setProperty("stub.latestVersion", "2");
		System.setProperty("stub.apk", apk.toString());
		try {
			ChatNewActivity main = TestSupport.signIn(TestSupport.newUser("13900120204", "secret1"));
			// The update offer shows as a DeleteManageDialog on its own once the user has signed
			// in.
			TestSupport.waitFor("the update offer", () -> ShadowDialog.getLatestDialog() instanceof DeleteManageDialog);
			ShadowDialog.getLatestDialog().findViewById(R.id.settingCancelRelogin).performClick();
			// Cancelling stores today's date under "TheDate" in the session, in the form
			// AndroidMethod.getDate returns it.
			assertEquals(AndroidMethod.getDate(), new SessionManager(main).getUserDetails().get("TheDate"));

			row(main, R.string.about).performClick();
			AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity())
					.setup().get();
			TextView update = (TextView) about.findViewById(R.id.textView_update);
			// The About text must read found_new followed by the version number the server
			// reported, 2.
			TestSupport.waitFor("the offer", () -> update.getText().toString().contains(about.getString(R.string.found_new) + "2"));
			about.findViewById(R.id.ll_update).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.settingConfirmRelogin).performClick();
			File got = new File(Environment.getExternalStorageDirectory(), "app/hmwyg.apk");
			// The download is done when the file reaches 7 bytes, the UTF-8 length of "new app";
			// its content is then compared in full.
			TestSupport.waitFor("the download", () -> got.length() == 7);
			assertEquals("new app", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
		} finally {
			System.clearProperty("stub.latestVersion");
			System.clearProperty("stub.apk");
		}
	}
}
