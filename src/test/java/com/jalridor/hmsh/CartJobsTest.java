/*
 * Runs the mall's cart flow under Robolectric. cart() signs a user in, adds a tea gift box through
 * the mall's web pages, and builds the cart screen from the intent that the mall's cart button
 * starts. checkOut() then taps the cart page's Check out link to reach the pay page, and order()
 * finds the backend's record of the order named on that page. Tests can then compare what the
 * screens pass on with what the backend holds. Each test signs in with its own phone number.
 */
package com.jalridor.hmsh;

import static com.jalridor.hmsh.fragment.MallJobsTest.fetch;
import static com.jalridor.hmsh.fragment.MallJobsTest.link;
import static com.jalridor.hmsh.fragment.MallJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.PayActivity;
import com.jalridor.hmsh.fragment.MallJobsTest;
import com.jalridor.hmsh.fragment.WeiYingGouFragment;
import com.jalridor.hmsh.myaddress.MyCityActivity2;
import com.jalridor.hmsh.wxapi.WXPayEntryActivity;
import com.paypal.PaypalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.WebPages;

@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

	/** Signs in, puts goods in the cart from the mall and opens the cart with the mall's cart button. */
	private static CartListWebActivity cart(String mobile) {
		com.jalridor.hmsh.common.CommonField.ordertype = ""; // as at a fresh start: no voucher list was opened
		ChatNewActivity main = MallJobsTest.mall(mobile);
		WebView mall = WeiYingGouFragment.video_webview;
		// The mall page's "Tea gift box 88.00" link leads to the goods page, and tapping its "Add
		// to cart" puts one box in the cart. This is why the pay page later shows 88.00.
		String goods = link(fetch(shadowOf(mall).getLastLoadedUrl()), "Tea gift box 88.00");
		tap(mall, goods);
		tap(mall, link(fetch(goods), "Add to cart"));
		main.findViewById(R.id.ll_cart).performClick();
		// The cart button only records a started intent. The test checks that it targets
		// CartListWebActivity and builds that screen from it, so the cart sees the extras the mall
		// set.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(CartListWebActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(CartListWebActivity.class, open).setup().get();
	}

	/** Checks the cart out: the page that offers the ways to pay the new order. */
	private static String checkOut(CartListWebActivity cart) {
		WebView web = (WebView) cart.findViewById(R.id.video_webview);
		// The cart page is read from the intent's "url" extra. tap's return value is used as the
		// text of the pay page that follows Check out.
		return tap(web, link(fetch(cart.getIntent().getStringExtra("url")), "Check out"));
	}

	/** The order that the pay page is for, as the backend holds it. */
	private static WebPages.Order order(String pay) {
		// Matches the order by the "Order <sn>:" text on the pay page. If none matches, get()
		// throws and the test fails.
		return TestSupport.server().store.part(WebPages.Shop.class).orders.stream()
				.filter(o -> pay.contains("Order " + o.sn + ":")).findFirst().get();
	}

	@Test
	public void checkOutAndPayWithWeChatLeavesTheOrderUnpaid() throws Exception {
		CartListWebActivity cart = cart("13900120101");
		String pay = checkOut(cart);
		WebPages.Order order = order(pay);
		assertTrue(pay.contains("88.00"));

		WebView web = (WebView) cart.findViewById(R.id.video_webview);
		// The WeChat link starts WXPayActivity. Its pay button starts WXPayEntryActivity, which
		// must report payFail and an order number ending in this order's sn.
		tap(web, link(pay, "Pay with WeChat"));
		Intent wx = shadowOf(cart).getNextStartedActivity();
		assertEquals(WXPayActivity.class.getName(), wx.getComponent().getClassName());
		WXPayActivity payScreen = Robolectric.buildActivity(WXPayActivity.class, wx).setup().get();
		payScreen.findViewById(R.id.btn_pay).performClick();
		Intent answer = shadowOf(payScreen).getNextStartedActivity();
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		assertEquals(cart.getString(R.string.payFail), ((TextView) result.findViewById(R.id.tv_paystatus)).getText().toString());
		assertTrue(((TextView) result.findViewById(R.id.tv_ordernum)).getText().toString().endsWith(order.sn));
		HttpURLConnection paid = (HttpURLConnection) new URL(TestSupport.server().domain() + "/rest_api/setUserOrderPayStatus.php?session_id="
				+ new SessionManager(cart).getUserDetails().get(SessionManager.KEY_SESSIONID)).openConnection();
		// Posts a paid status with the user's own session id and expects isSuccess false, so a
		// client cannot mark its own order paid.
		paid.setDoOutput(true); // a client's word that the order is paid
		paid.getOutputStream().write(("{\"order_sn\":\"" + order.sn + "\",\"pay_status\":\"1\"}").getBytes(StandardCharsets.UTF_8));
		assertTrue(new String(paid.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"isSuccess\":false"));

		// The look-order button must finish the pay, cart and result screens together and load the
		// order list into the mall's web view, where this order still reads unpaid.
		result.findViewById(R.id.tv_lookorder).performClick();
		assertTrue(payScreen.isFinishing() && cart.isFinishing() && result.isFinishing());
		String orders = shadowOf(WeiYingGouFragment.video_webview).getLastLoadedUrl();
		assertTrue(orders, orders.endsWith("/estores/Home/Cart/orderlist"));
		assertTrue(fetch(orders).contains(order.sn + " Tea gift box 88.00 unpaid"));
		assertEquals("unpaid", order.status);
	}

	@Test
	public void aLinkLoadsOnceAVideoPlaysFullScreenAndOnlyBackCloses() {
		CartListWebActivity cart = cart("13900120103");
		WebView web = (WebView) cart.findViewById(R.id.video_webview);
		String checkOut = link(fetch(cart.getIntent().getStringExtra("url")), "Check out");
		// A true return together with the last loaded URL equal to the link shows that the client
		// loads the link into the same view itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, checkOut));
		assertEquals(checkOut, shadowOf(web).getLastLoadedUrl());

		View video = new View(cart);
		// The full-screen video view must go into video_view, which becomes visible.
		shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> { });
		assertEquals(View.VISIBLE, cart.findViewById(R.id.video_view).getVisibility());
		assertEquals(cart.findViewById(R.id.video_view), video.getParent());

		// Volume up leaves the cart open; only back finishes it.
		cart.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(cart.isFinishing());
		cart.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(cart.isFinishing());
	}

	@Test
	public void alipayPaypalAndAddressLinksOpenTheirScreens() {
		CartListWebActivity cart = cart("13900120102");
		String pay = checkOut(cart);
		WebView web = (WebView) cart.findViewById(R.id.video_webview);
		WebPages.Order order = order(pay);
		Class<?>[] screens = { PayActivity.class, PaypalActivity.class };
		String[] links = { "Pay with Alipay", "Pay with PayPal" };
		// The two arrays pair each link with the screen it must start. The start is waited for
		// because it may come after the tap returns.
		for (int i = 0; i < 2; i++) {
			tap(web, link(pay, links[i]));
			Intent[] next = new Intent[1];
			TestSupport.waitFor(links[i], () -> (next[0] = shadowOf(cart).getNextStartedActivity()) != null);
			assertEquals(screens[i].getName(), next[0].getComponent().getClassName());
			// Both payment screens get the order number, the backend's total and
			// "WeiYingGouFragment" as judge.
			assertEquals(order.sn, next[0].getStringExtra("goodsOrderNum"));
			assertEquals(order.total, next[0].getStringExtra("goodsSumPrice"));
			assertEquals("WeiYingGouFragment", next[0].getStringExtra("judge"));
		}
		// Opening either payment screen leaves the backend order unpaid.
		assertEquals("unpaid", order.status);

		tap(web, link(pay, "Delivery address"));
		Intent address = shadowOf(cart).getNextStartedActivity();
		assertEquals(MyCityActivity2.class.getName(), address.getComponent().getClassName());
		// The address link starts MyCityActivity2 with geoloc_id "0".
		assertEquals("0", address.getStringExtra("geoloc_id"));
	}
}
