/*
 * Follows links from the assistant tab into the calendar screen and checks what that screen shows.
 * link fetches the HTML that a WebView was told to load, sending the user's session cookie, and
 * pulls out one anchor. fromAssistant hands that anchor to the WebView's client, as a tap would,
 * and returns the activity it starts. The tests then start that activity and read its lists,
 * buttons and nested WebViews. Stub documents may be changed between two builds of the calendar to
 * see how a fresh screen reacts.
 */
package com.jalridor.hmsh.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.collect.CollectOnlyReadActivity;
import com.jalridor.hmsh.fragment.AssistFragment;
import com.jalridor.hmsh.myaddress.AddressJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.TaskApi;

@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

	/** The link labelled label of the page that a WebView of the app has loaded, as the signed-in user gets it. */
	static String link(WebView view, String label) throws Exception {
		// Robolectric's WebView renders nothing, so only the last requested URL is known and the
		// page is fetched here directly.
		AddressJobsTest.settle("the page", () -> shadowOf(view).getLastLoadedUrl() != null);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		// The backend knows the user by the PHP session cookie, built from the session id the app
		// stored at sign-in.
		c.setRequestProperty("Cookie", "PHPSESSID=" + new SessionManager(view.getContext()).getUserDetails().get("SessionId"));
		String html;
		try (InputStream in = c.getInputStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Only an anchor whose href is its single attribute and whose text is exactly label
		// matches; quoting makes regex characters in the label literal.
		Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(label) + "</a>").matcher(html);
		if (!m.find()) {
			throw new AssertionError(label + " not in " + html);
		}
		// The href is HTML-escaped in the page; unescaping &amp; gives the URL a WebView would
		// hand its client.
		return m.group(1).replace("&amp;", "&");
	}

	/** Signs in, opens the assistant tab and follows its link labelled label. */
	static Intent fromAssistant(String user, String label) throws Exception {
		ChatNewActivity main = TestSupport.signIn(TestSupport.newUser(user, "secret1"));
		// The assistant tab can only load once its address is stored.
		TestSupport.waitFor("the assistant's address", () -> new SessionManager(main).getUserDetails().get("assistPageUrl") != null);
		main.findViewById(R.id.ll_assist).performClick();
		Fragment[] assist = new Fragment[1];
		TestSupport.waitFor("the assistant", () -> {
			main.getFragmentManager().executePendingTransactions();
			for (Fragment f : main.getFragmentManager().getFragments()) {
				// The last AssistFragment with a view is kept, and the scan repeats on each poll
				// until one exists.
				assist[0] = f instanceof AssistFragment && f.getView() != null ? f : assist[0];
			}
			return assist[0] != null;
		});
		WebView page = (WebView) assist[0].getView().findViewById(R.id.video_webview);
		String href = link(page, label);
		// The app's client is asked directly to handle the link, as a tap would; it starts an
		// activity, whose intent is returned.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, href);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void noticeCalendar() throws Exception {
		Intent next = fromAssistant("13800007101", "Notice calendar");
		CalendarNewActivity cal = Robolectric.buildActivity(CalendarNewActivity.class, next).setup().get();
		// The day list exists only once the calendar's data has arrived.
		AddressJobsTest.settle("the day view", () -> cal.findViewById(R.id.lv_dayTask) != null);
		ListView day = (ListView) cal.findViewById(R.id.lv_dayTask);
		// One notice falls on today in the stub's data.
		assertEquals("today's notice", 1, day.getAdapter().getCount());
		assertEquals("Make-up from 07:30, first shot at 08:30.", text(day, 0));
		assertEquals("列表 更多", label(cal, R.id.btn_notice_liebiao) + " " + label(cal, R.id.btn_more_liebiao));
		cal.findViewById(R.id.btn_notice_liebiao).performClick();
		ListView list = (ListView) cal.findViewById(R.id.lv_listTask);
		assertEquals(View.VISIBLE, list.getVisibility());
		// List mode shows notices from today on, three here; the more button widens it to all
		// four.
		assertEquals("the notices from today on", 3, list.getAdapter().getCount());
		cal.findViewById(R.id.btn_more_liebiao).performClick();
		assertEquals("all notices", 4, list.getAdapter().getCount());
		assertEquals("The whole cast reads the script together.", text(list, 0));
		// Tapping a row's body opens that notice's chat; appid and htmlContent identify and title
		// it.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_linerLayout).performClick();
		Intent chat = shadowOf(cal).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("11 Call sheet: scenes 1 and 2", chat.getStringExtra("appid") + " " + chat.getStringExtra("htmlContent"));
		// The to extra is the notice's document id in the stub's task data.
		TaskApi.Doc notice = TestSupport.server().store.part(TaskApi.TaskData.class).docs.get(chat.getStringExtra("to"));
		assertEquals("Call sheet: scenes 1 and 2", notice.value("msubject"));
		// the same notice without a place: a toast, no map
		notice.data.remove("latitude");
		notice.data.remove("longitude");
		CalendarNewActivity again = Robolectric.buildActivity(CalendarNewActivity.class, next).setup().get();
		ListView placeless = (ListView) again.findViewById(R.id.lv_listTask);
		AddressJobsTest.settle("the notices", () -> placeless.getAdapter() != null);
		placeless.getAdapter().getView(0, null, placeless).findViewById(R.id.ll_lookposition).performClick();
		// Without a place the place button shows a toast instead of starting a map.
		assertEquals(again.getString(R.string.noteToast), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	static String label(CalendarNewActivity cal, int button) {
		return ((TextView) cal.findViewById(button)).getText().toString();
	}

	static String text(ListView list, int position) {
		// A fresh row is inflated each time, so the text reflects the adapter's data at call time.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.contentHtml_textView)).getText().toString();
	}

	@Test
	public void shiftCalendar() throws Exception {
		Intent next = fromAssistant("13800007102", "Shifts: garment");
		CalendarNewActivity cal = Robolectric.buildActivity(CalendarNewActivity.class, next).setup().get();
		// Shift calendars show web pages instead of lists; their URLs come from the intent's urldn
		// and urlsp extras.
		AddressJobsTest.settle("the day view", () -> cal.findViewById(R.id.webView_day) != null);
		assertEquals(next.getStringExtra("urldn"), shadowOf((WebView) cal.findViewById(R.id.webView_day)).getLastLoadedUrl());
		assertEquals("场次", label(cal, R.id.btn_changci_liebiao));
		cal.findViewById(R.id.btn_changci_liebiao).performClick();
		WebView scenes = (WebView) cal.findViewById(R.id.webView_changci);
		assertEquals(next.getStringExtra("urlsp"), shadowOf(scenes).getLastLoadedUrl());
		// The scene link is taken from the page the scenes WebView was given and handed to that
		// view's client.
		String href = link(scenes, "Scene 1: Tea house, morning (garment), 0 photos");
		shadowOf(scenes).getWebViewClient().shouldOverrideUrlLoading(scenes, href);
		Intent album = shadowOf(cal).getNextStartedActivity();
		assertEquals(CollectOnlyReadActivity.class.getName(), album.getComponent().getClassName());
		// The album opens in edit mode.
		assertEquals("edit", album.getStringExtra("mode"));
		CollectOnlyReadActivity read = Robolectric.buildActivity(CollectOnlyReadActivity.class, album).setup().get();
		// Going back from the album makes the calendar call the page's showlist with the album's
		// id, so the scenes page draws it again.
		read.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("the page shows the album again", "javascript:showlist(" + album.getStringExtra("collect_id") + ")",
				shadowOf(scenes).getLastLoadedUrl());
	}
}
