/*
 * Tests the mall and assistant web tabs and the app screens their links open, against pages served
 * by the stub server. Robolectric's shadow WebView only records loadUrl calls, so fetch downloads
 * each page over HTTP with the cookies from CookieManager, and link picks a link's address out of
 * the HTML by its text. tap then plays a link tap through the app's WebViewClient with the same
 * callbacks a real load would give. The fragments keep their WebView in static fields, so loaded
 * checks that the field belongs to the current shell. CommonField.ordertype is static and is reset
 * where a test sets it.
 */
package com.jalridor.hmsh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.hmsh.CartListWebActivity;
import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.LoginActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.SplashActivity;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.calendar.CalendarNewActivity;
import com.jalridor.hmsh.collect.CollectOnlyReadActivity;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.issuenews.IssueNewsGroupPhotoActivity;
import com.special.ResideMenu.WebNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.CollectApi;
import stubserver.User;
import stubserver.WebPages;

@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {

	/** The signed-in shell with the mall page loaded in its tab. */
	public static ChatNewActivity mall(String mobile) {
		// The wait ends only when the fragment's static WebView sits in this shell's window and
		// has loaded a URL.
		ChatNewActivity main = TestSupport.signIn(TestSupport.newUser(mobile, "secret1"));
		TestSupport.waitFor("the mall", () -> loaded(main, WeiYingGouFragment.video_webview));
		return main;
	}

	/** The tab's WebView (a static field of its fragment) is this shell's, and has a page. */
	public static boolean loaded(ChatNewActivity main, WebView web) {
		// The root-view check fails for a WebView left in the static field by an earlier shell.
		return web != null && web.getRootView() == main.getWindow().getDecorView() && shadowOf(web).getLastLoadedUrl() != null;
	}

	/** Opens the assistant tab once the shell knows its page: the tab's WebView, with the page loaded. */
	static WebView assistant(ChatNewActivity main) {
		// The assistant tab is clicked only after the session holds assistPageUrl, which the tab
		// loads.
		TestSupport.waitFor("the assistant's page", () -> new SessionManager(main).getUserDetails().get("assistPageUrl") != null);
		main.findViewById(R.id.ll_assist).performClick();
		TestSupport.waitFor("the assistant", () -> loaded(main, AssistFragment.video_webview));
		return AssistFragment.video_webview;
	}

	@Test
	public void browseTheMallAndPutGoodsInTheCart() {
		ChatNewActivity main = mall("13900120001");
		WebView web = WeiYingGouFragment.video_webview;
		String home = shadowOf(web).getLastLoadedUrl();
		// Opening "All goods" shows the search bar.
		tap(web, link(fetch(home), "All goods"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_search).getVisibility());
		// currentUrl is read from the fragment after the tap, so it holds the goods-list page
		// reached by it.
		String goods = link(fetch(WeiYingGouFragment.currentUrl), "Tea gift box 88.00");
		tap(web, goods);
		((WeiYingGouFragment.JsHandler) shadowOf(web).getJavascriptInterface("showLocation"))
				.changeTitle(title(fetch(goods)));
		TestSupport.waitFor("the title", () -> "Tea gift box".contentEquals(
				((TextView) main.findViewById(R.id.tv_title)).getText()));
		tap(web, link(fetch(goods), "Add to cart"));
		User u = TestSupport.server().store.findUser("13900120001");
		// The stub shop's cart for this user must hold exactly item "1".
		List<String> cart = TestSupport.server().store.part(WebPages.Shop.class).carts.get(u.id_user);
		assertEquals(List.of("1"), cart);

		main.findViewById(R.id.ll_more).performClick();
		// The "more" menu's Shopping_cart row opens CartListWebActivity on a page that lists the
		// added goods.
		menuItem(main.getString(R.string.Shopping_cart)).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CartListWebActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(fetch(next.getStringExtra("url")).contains("Tea gift box"));
	}

	@Test
	public void aGuestSeesTheMallAndIsSentToSignInForTheCart() {
		String site = TestSupport.server().site();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Idling 300 ms lets the splash screen's delayed start of the shell fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The shell is built from the splash's intent with no user signed in.
		ChatNewActivity main = Robolectric.buildActivity(ChatNewActivity.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();
		TestSupport.waitFor("the mall", () -> loaded(main, WeiYingGouFragment.video_webview));
		String home = shadowOf(WeiYingGouFragment.video_webview).getLastLoadedUrl();
		assertTrue(home, home.startsWith(site + "/estores/mall/"));
		String signIn = link(fetch(home), "Sign in");
		tap(WeiYingGouFragment.video_webview, signIn);
		Intent open = shadowOf(main).getNextStartedActivity();
		// Class and URL are compared as one string so a failure reports both.
		assertEquals(CartListWebActivity.class.getName() + " " + signIn, open.getComponent().getClassName() + " " + open.getStringExtra("url"));
		CartListWebActivity view = Robolectric.buildActivity(CartListWebActivity.class, open).setup().get();
		WebView web = (WebView) view.findViewById(R.id.video_webview);
		String[] shown = new String[1];
		fetch(signIn, shown); // the view's WebView follows the answer's redirect through its client
		// shown[0] is the address the sign-in link ends at after redirects; handing it to the
		// view's client must start LoginActivity.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shown[0]);
		assertEquals(LoginActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		// The cart tab also sends a guest to LoginActivity and finishes the shell.
		main.findViewById(R.id.ll_cart).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void theMallsAppLinksOpenChatAndCart() {
		ChatNewActivity main = mall("13900120002");
		WebView web = WeiYingGouFragment.video_webview;
		String home = fetch(shadowOf(web).getLastLoadedUrl());
		tap(web, link(home, "Customer service"));
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// "Customer service" opens ChatActivity with appid "7", and the link's docId parameter
		// must equal the chat's "to" extra.
		assertEquals("7", chat.getStringExtra("appid"));
		assertTrue(link(home, "Customer service").contains("docId=" + chat.getStringExtra("to") + "&"));

		tap(web, link(home, "Vouchers"));
		Intent cart = shadowOf(main).getNextStartedActivity();
		assertEquals(CartListWebActivity.class.getName(), cart.getComponent().getClassName());
		// "Vouchers" sets the static ordertype to "2"; it is reset at the end so later tests do
		// not inherit it.
		assertEquals("2", CommonField.ordertype);
		assertTrue(fetch(cart.getStringExtra("url")).contains("My vouchers"));
		CommonField.ordertype = "";
	}

	@Test
	public void theStoreAndSearchBarsLoadTheirPages() {
		ChatNewActivity main = mall("13900120003");
		WebView web = WeiYingGouFragment.video_webview;
		String store = link(fetch(shadowOf(web).getLastLoadedUrl()), "Store");
		tap(web, store);
		// The store page shows the store-type bar.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_storetype).getVisibility());
		// Reads the value of the hidden input named urlStoresSearch from the store page.
		Matcher form = Pattern.compile("name=\"urlStoresSearch\" value=\"([^\"]*)\"").matcher(fetch(store));
		assertTrue(form.find());
		((WeiYingGouFragment.JsHandler) shadowOf(web).getJavascriptInterface("showLocation")).getStoresCategory(form.group(1));
		main.findViewById(R.id.ll_searchStore).performClick();
		assertEquals(form.group(1), shadowOf(web).getLastLoadedUrl());

		main.findViewById(R.id.ll_search).performClick();
		String search = shadowOf(web).getLastLoadedUrl();
		// The search bar loads the shop's search page, whose query "scarf" finds the cotton scarf.
		assertTrue(search, search.endsWith("/estores/Home/Search"));
		assertTrue(fetch(search + "?q=scarf").contains("Cotton scarf"));
	}

	@Test
	public void theAssistantsLinksOpenTheCalendarsAndAlbums() {
		User u = TestSupport.newUser("13900120004", "secret1");
		// An album owned by the user is seeded on the server with the next "collect" id and
		// subject "Trip"; the assistant page lists it with a count of 0.
		CollectApi.Album album = new CollectApi.Album();
		album.collect_id = TestSupport.server().store.next("collect");
		album.creatoruserid = Integer.parseInt(u.id_user);
		album.col_subject = "Trip";
		TestSupport.server().store.part(CollectApi.CollectData.class).albums.put(String.valueOf(album.collect_id), album);
		ChatNewActivity main = TestSupport.signIn(u);
		WebView web = assistant(main);
		String page = fetch(shadowOf(web).getLastLoadedUrl());

		tap(web, link(page, "Notice calendar"));
		Intent notices = shadowOf(main).getNextStartedActivity();
		assertEquals(CalendarNewActivity.class.getName(), notices.getComponent().getClassName());
		// The notice calendar opens CalendarNewActivity titled "Spring Song", and the shifts link
		// passes a "urldn" page that contains it.
		assertEquals("Spring Song", notices.getStringExtra("title"));
		tap(web, link(page, "Shifts: garment"));
		Intent shifts = shadowOf(main).getNextStartedActivity();
		assertEquals(CalendarNewActivity.class.getName(), shifts.getComponent().getClassName());
		assertTrue(fetch(shifts.getStringExtra("urldn")).contains("Spring Song"));

		tap(web, link(page, "Trip (0)"));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(CollectOnlyReadActivity.class.getName(), view.getComponent().getClassName());
		// The album link opens the read-only album by its collect id, and the add-photos link
		// opens the photo uploader with flag "upload-2".
		assertEquals(String.valueOf(album.collect_id), view.getStringExtra("collect_id"));
		tap(web, link(page, "Add photos to Trip (0)"));
		Intent upload = shadowOf(main).getNextStartedActivity();
		assertEquals(IssueNewsGroupPhotoActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals("upload-2", upload.getStringExtra("flag"));
	}

	@Test
	public void aNoticeOfTheAssistantsCalendarOpensItsPage() {
		ChatNewActivity main = TestSupport.signIn(TestSupport.newUser("13900120005", "secret1"));
		WebView web = assistant(main);
		tap(web, link(fetch(shadowOf(web).getLastLoadedUrl()), "Notice calendar"));
		CalendarNewActivity calendar = Robolectric.buildActivity(CalendarNewActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) calendar.findViewById(R.id.lv_listTask);
		// The list button is pressed only after the notices' adapter is set.
		TestSupport.waitFor("the notices", () -> list.getAdapter() != null);
		calendar.findViewById(R.id.btn_notice_liebiao).performClick();
		View row = list.getAdapter().getView(0, null, list);
		String body = ((TextView) row.findViewById(R.id.contentHtml_textView)).getText().toString();
		row.findViewById(R.id.ll_looknote).performClick();
		Intent open = shadowOf(calendar).getNextStartedActivity();
		assertEquals(WebNoticeActivity.class.getName(), open.getComponent().getClassName());
		WebNoticeActivity notice = Robolectric.buildActivity(WebNoticeActivity.class, open).setup().get();
		String url = shadowOf((WebView) notice.findViewById(R.id.webView1)).getLastLoadedUrl();
		// The page WebNoticeActivity loads must contain the notice text shown in the calendar's
		// first row, and its back icon finishes it.
		assertTrue(fetch(url).contains(body));
		notice.findViewById(R.id.iv_back).performClick();
		assertTrue(notice.isFinishing());
	}

	/** The row of the menu that was opened last. */
	public static View menuItem(String text) {
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Only direct children of the popup's content view are searched, and each one is cast to
		// TextView.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (text.contentEquals(((TextView) menu.getChildAt(i)).getText())) {
				return menu.getChildAt(i);
			}
		}
		throw new AssertionError("no menu row " + text);
	}

	/**
	 * A tap on a link, as the WebView handles it: the app's client may take it (null, unless it loads
	 * a page itself), else the page loads, following the server's redirects, and its HTML is returned.
	 */
	public static String tap(WebView web, String url) {
		// The URL last loaded before the tap tells whether the client loaded a page itself.
		WebViewClient client = shadowOf(web).getWebViewClient();
		String before = shadowOf(web).getLastLoadedUrl();
		// If the client takes the URL but loads nothing new, the tap ends with null. If it loads a
		// page, that page is fetched; if it declines, loadUrl records the URL as a real WebView
		// would.
		if (client.shouldOverrideUrlLoading(web, url)) {
			String loaded = shadowOf(web).getLastLoadedUrl();
			if (loaded == null || loaded.equals(before)) {
				return null;
			}
			url = loaded; // the app loaded the page itself
		} else {
			web.loadUrl(url);
		}
		// onPageStarted gets the requested URL and onPageFinished the one reached after redirects.
		// A link to /a that redirects to /b reports start /a and finish /b.
		client.onPageStarted(web, url, null);
		String[] shown = new String[1];
		String page = fetch(url, shown);
		client.onPageFinished(web, shown[0]);
		return page;
	}

	public static String fetch(String url) {
		return fetch(url, new String[1]);
	}

	/** The page at url as the WebView gets it, with the cookies the app set; shown[0] is where it ended up. */
	static String fetch(String url, String[] shown) {
		try {
			// HttpURLConnection follows same-protocol redirects by default, so after the response
			// c.getURL() is the final address.
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// The cookies the app set in CookieManager are sent, so the stub server sees the same
			// session as the app's WebView.
			String cookie = CookieManager.getInstance().getCookie(url);
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			// Codes of 400 and above read the error stream, so an error page's HTML is returned
			// instead of an exception.
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				shown[0] = c.getURL().toString();
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (java.io.IOException e) {
			// An I/O failure fails the test with the URL as its message.
			throw new AssertionError(url, e);
		}
	}

	/** The address of the link with this text on the page. */
	public static String link(String page, String text) {
		// Only the exact form <a href="...">text</a> matches, so a link with other attributes or
		// nested markup is not found. The text is quoted, so characters such as "(" in "Trip (0)"
		// match literally.
		Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(page);
		assertTrue(text + " in " + page, m.find());
		// Ampersands escaped in the HTML are decoded, so "x?a=1&amp;b=2" becomes "x?a=1&b=2".
		return m.group(1).replace("&amp;", "&");
	}

	public static String title(String page) {
		// 7 is the length of "<title>"; the first title is taken, and a page without "</title>"
		// makes substring throw.
		return page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>"));
	}
}
