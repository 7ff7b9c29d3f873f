/*
 * Checks the system-notices screen opened from the chat tab, against the stub backend. notice()
 * puts a notice straight into the stub server's store, so the app sees it only when it next
 * fetches. The first test waits for the list to load and checks that the text is bold. It then
 * taps the row, checks the page URL started, and waits for the stub to mark the notice read. The
 * second test opens the screen with no active network, then checks that a later pull-to-refresh
 * leaves the list visible.
 */
package com.jalridor.hmsh.systemnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.PeopleJobsTest;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.news.NewsJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.NoticesApi;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class SystemNewsJobsTest {

	/** A system notice for me from sender, as the backend keeps it. */
	private static NoticesApi.Notice notice(User me, User sender, String text, String dateTime) {
		NoticesApi.Notice notice = new NoticesApi.Notice();
		notice.id = TestSupport.server().store.next("notice");
		notice.userId = me.id_user;
		notice.senderId = sender.id_user;
		notice.text = text;
		notice.dateTime = dateTime;
		TestSupport.server().store.part(NoticesApi.Data.class).notices.add(notice);
		return notice;
	}

	@Test
	public void systemNoticesAreListedAndOpenedAsRead() {
		User me = TestSupport.newUser("13900000401", "pw401");
		User other = TestSupport.newUser("13900000402", "pw402");
		NoticesApi.Notice notice = notice(me, other, "Kim accepted your friend request", "2024-05-01 10:00:00");

		ChatNewActivity shell = PeopleJobsTest.chatTab(me);
		shell.findViewById(R.id.syspush_linear).performClick();
		SystemNewsActivity news = PeopleJobsTest.open(shell, SystemNewsActivity.class);
		final ListView list = (ListView) news.findViewById(R.id.system_listview);
		// The list fills asynchronously and row 1 is the row checked. The wait therefore needs
		// more than one row and a message view in row 1 before the text is read.
		TestSupport.waitFor("the notices", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 1
				&& list.getAdapter().getView(1, null, list).findViewById(R.id.system_news_adapter_message) != null);
		TextView text = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.system_news_adapter_message);
		assertEquals("Kim accepted your friend request", text.getText().toString());
		assertEquals(Typeface.BOLD, text.getTypeface().getStyle());

		// Clicks position 1 and passes the notice id as the row id. The page started must then end
		// with that id.
		list.performItemClick(null, 1, notice.id);
		Intent page = shadowOf(news).getNextStartedActivity();
		assertTrue(page.getStringExtra("url").endsWith("/estores/notice?id=" + notice.id));
		TestSupport.waitFor("the notice read", () -> notice.isread);
	}

	@Test
	public void aPullAfterAnOfflineStartEndsItsRefresh() {
		User me = TestSupport.newUser("13900000403", "pw403");
		ChatNewActivity shell = PeopleJobsTest.chatTab(me);
		ConnectivityManager cm = (ConnectivityManager) shell.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the real network info so it can be restored once the screen is open; the pull then
		// runs online.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The static flag is set so that this opening takes the first-start path while no network
		// is reported.
		SystemNewsActivity.isFirst = true; // as in a new process
		shell.findViewById(R.id.syspush_linear).performClick();
		SystemNewsActivity news = PeopleJobsTest.open(shell, SystemNewsActivity.class);
		shadowOf(cm).setActiveNetworkInfo(online);
		// A notice is added after the offline opening, so the pull has something new to fetch.
		notice(me, me, "Welcome", "2024-05-02 10:00:00");
		ListView list = (ListView) news.findViewById(R.id.system_listview);
		NewsJobsTest.pullToRefresh(list);
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
