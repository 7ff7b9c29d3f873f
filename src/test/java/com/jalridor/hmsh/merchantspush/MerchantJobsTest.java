/*
 * Drives a signed-in user from the news feed into a promotion's detail screen. It posts one
 * comment there and a second one through the full comment list's write screen, then checks both
 * against the stub server's stored post and the feed's comment count. The post object is read from
 * the stub server's store, so its comments list grows as the app's requests land, and the waits
 * poll that list.
 */
package com.jalridor.hmsh.merchantspush;

import static com.jalridor.hmsh.TestSupport.newUser;
import static com.jalridor.hmsh.TestSupport.signIn;
import static com.jalridor.hmsh.TestSupport.waitFor;
import static com.jalridor.hmsh.news.FeedScreens.open;
import static com.jalridor.hmsh.news.FeedScreens.openFeed;
import static com.jalridor.hmsh.news.FeedScreens.row;
import static com.jalridor.hmsh.news.FeedScreens.text;
import static com.jalridor.hmsh.news.FeedScreens.waitForRow;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.news.NewsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.FeedApi;

@RunWith(RobolectricTestRunner.class)
public class MerchantJobsTest {

	/**
	 * Returns the first post in the stub server's feed data whose msubject equals title; a missing
	 * title fails the test with an AssertionError instead of returning null.
	 */
	static FeedApi.Post promotion(String title) {
		for (FeedApi.Post p : TestSupport.server().store.part(FeedApi.FeedData.class).posts) {
			if (p.msubject.equals(title)) {
				return p;
			}
		}
		throw new AssertionError("no promotion " + title);
	}

	@Test
	public void openAPromotionAndCommentOnIt() {
		ChatNewActivity main = signIn(newUser("13900001001", "pw1001"));
		NewsListFragment feed = openFeed(main);
		android.view.View row = waitForRow(feed, "New scarves are in");
		BusinessActivity detail = open(row.findViewById(R.id.textView_title), BusinessActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.lv_listView);
		// The detail list is filled by a request, so the row with the store name is awaited before
		// any comment is sent.
		waitFor("the promotion", () -> row(list, "Park Outfitters") != null);
		FeedApi.Post p = promotion("New scarves are in");
		// Taken before sending as the baseline for both waits, e.g. 3 existing comments must
		// become 4 and then 5.
		int before = p.comments.size();
		detail.findViewById(R.id.page0_select1111).performClick(); // the expressions' delete key on an empty comment
		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("Which colours?");
		detail.findViewById(R.id.btn_send).performClick();
		// Waits on the server's list first, so the list check that follows is not racing the
		// request.
		waitFor("the comment", () -> p.comments.size() == before + 1);
		waitFor("the comment in the list", () -> row(list, "Which colours?") != null);
		// all the comments, and one more from there
		BusinessCommentListActivity all = open(row(list, "Which colours?").findViewById(R.id.more_btn),
				BusinessCommentListActivity.class);
		BusinessCommentActivity write = open(all.findViewById(R.id.btn_comment), BusinessCommentActivity.class);
		((EditText) write.findViewById(R.id.editText_comment)).setText("And sizes?");
		write.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
		// Both conditions are polled together: the write screen must finish and the detail list
		// must show the new comment.
		waitFor("the second comment", () -> write.isFinishing() && row(list, "And sizes?") != null);
		assertEquals(before + 2, p.comments.size());
		waitFor("the full list", () -> row((ListView) all.findViewById(R.id.lv_listView), "And sizes?") != null);
		// The feed row is awaited again to read its refreshed count; the expected text is the
		// count, one space, then the string resource, e.g. "5 " followed by the label.
		assertEquals((before + 2) + " " + main.getString(R.string.num_comments),
				text(waitForRow(feed, "New scarves are in"), R.id.textView_numComment));
	}
}
