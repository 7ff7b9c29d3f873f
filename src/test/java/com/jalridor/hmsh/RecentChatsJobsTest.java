/*
 * Drives the Messages tab end to end against the in-process stub backend. Other users post through
 * the same REST calls their app would make, the signed-in user's shell is opened, and the tests
 * read what the tab's list and badges show. The helpers chain together: say writes into a
 * one-to-one conversation through call; messages waits for the shell's pages and opens the tab
 * until its adapter holds the expected rows; shown renders one row to read a view's text. The
 * chat-list table is emptied around every test so rows from one test never show in the next.
 */
package com.jalridor.hmsh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.hmsh.listviewmorerefresh.RefreshListView;

import com.jalridor.hmsh.chatnew.db.DataBaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.ChatApi;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class RecentChatsJobsTest {

	/** As on a fresh install: the app keeps its conversation cache in one helper for the whole process. */
	@Before
	@After
	public void emptyTheConversationCache() throws Exception {
		// Deletes every row of the DAO's table without dropping it. Running as both @Before and
		// @After means a failed test still leaves no rows behind.
		DataBaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).getStudentDao().deleteBuilder().delete();
	}

	/** Another user's app calls the backend: POST rest_api/api as that user. */
	static String call(User as, String api, String json) {
		try {
			// Each call opens a fresh session in the stub's store for that user, so callers need
			// no prior sign-in; the session id travels as a query parameter, not a cookie.
			String sid = TestSupport.server().store.openSession(as);
			// The stub's domain can change from test to test, so the URL is built from server() on
			// each call.
			HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().domain() + "/rest_api/" + api
					+ "?session_id=" + sid).openConnection();
			// setDoOutput makes the request a POST once the body is written.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			// Reading the response completes the request, and an HTTP error status surfaces as an
			// IOException, which becomes a test failure named after the API.
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(api, e);
		}
	}

	static String say(User from, User to, String text) {
		// The conversation's document is taken straight from the stub's store; the comment is then
		// posted to it as from would post it, so the recipient sees a real unread message.
		String docId = ChatApi.contactDoc(TestSupport.server().store, from.id_user, to.id_user, true).docId;
		// The text is spliced into the JSON as is, so callers pass text without quotes or
		// backslashes.
		call(from, "addComment.php", "{\"docId\":\"" + docId + "\",\"crmk\":\"" + text + "\"}");
		return docId;
	}

	/**
	 * Opens the Messages tab and waits for its list to hold that many rows. The shell turns to its first
	 * page as that page's address and then the assistant's arrive, so the tab is opened after them.
	 */
	static ChatNewFrangment messages(ChatNewActivity main, int rows) {
		// assistPageUrl appearing in the session store marks that the assistant's address has
		// arrived.
		TestSupport.waitFor("the shell's pages", () -> new SessionManager(main).getUserDetails().get("assistPageUrl") != null);
		main.findViewById(R.id.ll_msg).performClick();
		ChatNewFrangment[] tab = new ChatNewFrangment[1];
		TestSupport.waitFor(rows + " conversations", () -> {
			// The fragment is looked up again on each poll because the tab's fragment is made
			// after the click; only one whose view exists counts.
			for (Fragment f : main.getFragmentManager().getFragments()) {
				if (f instanceof ChatNewFrangment && f.getView() != null) {
					tab[0] = (ChatNewFrangment) f;
				}
			}
			// The count must match exactly, so a call asking for 0 rows waits only until the tab
			// exists with an empty adapter.
			return tab[0] != null && tab[0].adapter.getCount() == rows;
		});
		return tab[0];
	}

	/** The text a row of the list shows in the view with this id. */
	static String shown(ChatNewFrangment tab, int row, int id) {
		ListView list = (ListView) tab.getView().findViewById(R.id.listView1);
		ListAdapter adapter = list.getAdapter();
		// The ListView's adapter may wrap the tab's adapter with header rows, and then row is
		// shifted past them. For example, with one header and one conversation the counts are 2
		// and 1, so row 0 becomes position 1.
		int at = adapter.getCount() - tab.adapter.getCount() > 0 ? row + list.getHeaderViewsCount() : row;
		// getView with no recycled view inflates a fresh row, so the text reflects the adapter's
		// current data even if the list never laid that row out.
		return ((TextView) adapter.getView(at, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void recentConversationsShowTheLastMessagesAndUnreadCounts() {
		// b sends one message and one friend request before a signs in, so both must come from the
		// backend's first answers.
		User a = TestSupport.newUser("13900120301", "secret1");
		User b = TestSupport.newUser("13900120302", "secret1");
		say(b, a, "hello A");
		call(b, "addFriendRequest.php", "{\"userid\":\"" + a.id_user + "\",\"msubject\":\"hi\"}");
		ChatNewActivity main = TestSupport.signIn(a);
		TextView tabBadge = (TextView) main.findViewById(R.id.ll_msg).getRootView().findViewById(R.id.viewFont_count);
		// The tab bar's badge counts b's single unread message.
		TestSupport.waitFor("the unread badge", () -> "1".contentEquals(tabBadge.getText()));
		ChatNewFrangment tab = messages(main, 1);
		assertEquals("hello A", shown(tab, 0, R.id.textView_contenthtml));
		// textView_font holds the row's unread count.
		assertEquals("1", shown(tab, 0, R.id.textView_font));
		TextView requests = (TextView) tab.getView().findViewById(R.id.viewFont_count);
		TestSupport.waitFor("the friend request badge", () -> requests.getVisibility() == View.VISIBLE);
		assertEquals("1", requests.getText().toString());

		say(b, a, "are you there");
		// Refreshing refetches the conversations; the same conversation must stay a single row
		// with its last message and unread count updated.
		tab.getView().findViewById(R.id.ll_refresh).performClick();
		TestSupport.waitFor("the new message", () -> tab.adapter.getCount() == 1
				&& "are you there".equals(tab.adapter.getItem(0).getLastChatMessage()));
		// Two unread after the second message.
		assertEquals("2", shown(tab, 0, R.id.textView_font));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		User a = TestSupport.newUser("13900120303", "secret1");
		// 21 senders give 21 conversations; the first page shows 20, so the list must fetch a
		// second page holding the one left.
		for (int i = 0; i < 21; i++) {
			say(TestSupport.newUser("139001204" + (10 + i), "secret1"), a, "message " + i);
		}
		ChatNewActivity main = TestSupport.signIn(a);
		ChatNewFrangment tab = messages(main, 20);
		RefreshListView list = (RefreshListView) tab.getView().findViewById(R.id.listView1);
		// Jumping to the last row and idling lets the list lay out its end before the scroll-idle
		// event is fed in by hand, since no real scroll happens here.
		list.setSelection(list.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor("the next page", () -> tab.adapter.getCount() == 21);
		java.util.Set<String> messages = new java.util.HashSet<>();
		for (int i = 0; i < 21; i++) {
			messages.add(tab.adapter.getItem(i).getLastChatMessage());
		}
		// 21 distinct last messages show that the second page added the missing conversation
		// rather than repeating one from the first page.
		assertEquals(21, messages.size());
	}

	@Test
	public void withoutANetworkABarLeadsToTheSettings() {
		ChatNewActivity main = TestSupport.signIn(TestSupport.newUser("13900120304", "secret1"));
		// With zero rows the tab only needs to exist for its network bar to be found.
		View bar = messages(main, 0).getView().findViewById(R.id.net_linner);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored afterwards.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Clearing the active network and broadcasting the connectivity change is what the tab
		// reacts to; idling the looper delivers the broadcast.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.performClick();
		// The bar's click starts the system settings screen.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		// Restoring the network and broadcasting again must hide the bar.
		shadowOf(cm).setActiveNetworkInfo(online);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
	}
}
