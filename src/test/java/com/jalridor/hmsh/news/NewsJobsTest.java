/*
 * Robolectric tests that drive the feed through its screens against the stub backend. Each test
 * seeds users and posts straight into the server's store with FeedScreens.post, signs one user in,
 * opens the feed tab and acts on its rows, then checks both the screen and the store.
 * pullToRefresh and loadMore play the list's pull gesture and footer taps, and repostOf finds a
 * user's repost in the store. The feed reports its state through padding: a footer with top
 * padding above 0 is shown and one with 0 is hidden, while the header's top padding is above 0
 * during a refresh and below 0 once the refresh ends.
 */
package com.jalridor.hmsh.news;

import static com.jalridor.hmsh.TestSupport.newUser;
import static com.jalridor.hmsh.TestSupport.signIn;
import static com.jalridor.hmsh.TestSupport.waitFor;
import static com.jalridor.hmsh.news.FeedScreens.open;
import static com.jalridor.hmsh.news.FeedScreens.openFeed;
import static com.jalridor.hmsh.news.FeedScreens.post;
import static com.jalridor.hmsh.news.FeedScreens.row;
import static com.jalridor.hmsh.news.FeedScreens.segment;
import static com.jalridor.hmsh.news.FeedScreens.text;
import static com.jalridor.hmsh.news.FeedScreens.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.ImageArrayPagerActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.FeedApi;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

	@Test
	public void browseTheFeedByItsSegments() {
		// User a posts an album of four pictures and b posts plain text, so the two segments can
		// be told apart by their rows.
		User a = newUser("13900000101", "pw101");
		User b = newUser("13900000102", "pw102");
		post(a, "Harbour sunset", 4);
		post(b, "My own note", 0);
		// b is signed in, so a's post is someone else's and b's note is b's own.
		ChatNewActivity main = signIn(b);
		NewsListFragment feed = openFeed(main);
		// "Autumn tea tasting" is a merchants' row, so this waits for the page openFeed lands on
		// before any segment is switched.
		waitForRow(feed, "Autumn tea tasting");
		View row = segment(feed, 0, "Harbour sunset");
		// The title shows the poster's published name, not the post's text.
		assertEquals(a.publishedname, text(row, R.id.textView_title));
		// A four-picture album makes the fourth image slot visible.
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_4).getVisibility());
		segment(feed, 2, "My own note");
		// After the switch to segment 2, a's post is no longer among the rows.
		assertNull(row(FeedScreens.list(feed), "Harbour sunset"));
		segment(feed, 0, "Harbour sunset");
		ListView list = FeedScreens.list(feed);
		pullToRefresh(list);
		// The last adapter item is the footer, and a top padding of 0 means it is hidden because
		// only two posts exist.
		assertEquals(0, list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).getPaddingTop()); // no footer: nothing more
	}

	/** Pulls the list down from its top and lets go; returns once the refresh has ended. */
	public static void pullToRefresh(ListView list) {
		// The header is taken before the gesture so that its padding can be polled once the
		// refresh starts.
		View head = list.getAdapter().getView(0, null, list);
		// The pull starts at y 0 and moves to 2000 in steps of 100, which is 21 move events and
		// far past any pull distance, before the finger is lifted at 2000.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int y = 0; y <= 2000; y += 100) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 2000, 0));
		assertTrue(head.getPaddingTop() > 0); // refreshing
		// The header's padding drops below 0 only when the refresh has finished.
		waitFor("the refresh done", () -> head.getPaddingTop() < 0);
	}

	/** Taps the footer of the feed until a row shows the text (a tap while a page still loads is ignored). */
	static void loadMore(NewsListFragment feed, String text) {
		ListView list = FeedScreens.list(feed);
		// The text must be absent first, so finding it afterwards proves that a new page arrived.
		assertNull(row(list, text));
		waitFor("a row with " + text, () -> {
			// The footer is tapped again on every poll, because a tap made while a page is still
			// loading has no effect.
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
			return row(list, text) != null;
		});
	}

	@Test
	public void theFeedLoadsMorePagesAfterTheMerchants() {
		User a = newUser("13900000111", "pw111");
		User b = newUser("13900000112", "pw112");
		// 11 walks by a plus 2 visits by b make 13 posts. With ten rows a page, as checked further
		// down, Walk 01 is only reached through a second page.
		for (int i = 1; i <= 11; i++) {
			post(a, String.format("Walk %02d", i), 0);
		}
		post(b, "Visit 1", 0);
		post(b, "Visit 2", 0);
		NewsListFragment feed = openFeed(signIn(a));
		waitForRow(feed, "Autumn tea tasting");
		segment(feed, 0, "Visit 2");
		loadMore(feed, "Walk 01");
		// one more load-more finds nothing; after 12 more posts the friends' footer loads them all
		ListView list = FeedScreens.list(feed);
		// The footer is the last adapter item, and this same view object is polled across the
		// following loads.
		View foot = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		waitFor("the footer", () -> foot.getPaddingTop() > 0);
		// A further tap finds no more posts, and the footer's padding returns to 0.
		foot.performClick();
		waitFor("no footer", () -> foot.getPaddingTop() == 0);
		pullToRefresh(list);
		// A refresh goes back to the first page only, so Walk 03 drops off the list again.
		assertNull(row(list, "Walk 03"));
		waitFor("the footer after a refresh", () -> foot.getPaddingTop() > 0);
		loadMore(feed, "Walk 01");
		// b now has 14 visits, making 25 posts in all, which is three pages of ten.
		for (int i = 3; i <= 14; i++) {
			post(b, "Visit " + i, 0);
		}
		// Switching to the merchants and back reloads the friends' segment with the new posts, and
		// Visit 14 is the newest.
		segment(feed, 1, "Autumn tea tasting");
		segment(feed, 0, "Visit 14");
		// Headers and footers are subtracted so that only the data rows are counted, which is one
		// page of ten.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// loadMore keeps tapping until Walk 01 appears, so it can go through both of the remaining
		// pages.
		loadMore(feed, "Walk 01");
		segment(feed, 2, "Walk 11");
		// Segment 2 holds a's own 11 walks, one more than a page, so Walk 01 needs a load-more.
		loadMore(feed, "Walk 01");
	}

	@Test
	public void likeAndUnlikeAPost() {
		User a = newUser("13900000201", "pw201");
		FeedApi.Post p = post(a, "Lake view", 0);
		// The liker is a fresh second user, not the poster.
		ChatNewActivity main = signIn(newUser("13900000202", "pw202"));
		NewsListFragment feed = openFeed(main);
		segment(feed, 0, "Lake view").findViewById(R.id.ll_like).performClick();
		// The toast confirms that the server answered before the store is checked.
		waitFor("the like", () -> main.getString(R.string.Liked).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, p.likes.size());
		// The row is looked up again after the like, since the list shows a new row view with the
		// updated count.
		View row = waitForRow(feed, "Lake view");
		assertEquals("1 " + main.getString(R.string.num_like), text(row, R.id.textView_numLike));
		// A second tap on the same row's like area toggles the like off.
		row.findViewById(R.id.ll_like).performClick();
		waitFor("the unlike", () -> main.getString(R.string.canceled).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, p.likes.size());
	}

	@Test
	public void readAPostAndCommentWithAPicture() throws Exception {
		User a = newUser("13900000301", "pw301");
		FeedApi.Post p = post(a, "Old bridge", 0);
		// An older comment is put straight into the post's comments, so the detail screen has
		// something to list before anything is sent.
		FeedApi.Note old = new FeedApi.Note();
		old.id = "1";
		old.userid = a.id_user;
		old.message = "Built in 1890";
		old.dateTime = "2024-05-01 11:00:00";
		p.comments.add(old);
		ChatNewActivity main = signIn(newUser("13900000302", "pw302"));
		NewsListFragment feed = openFeed(main);
		View row = segment(feed, 0, "Old bridge");
		NewsActivity detail = open(row.findViewById(R.id.ll_contentMain), NewsActivity.class);
		ListView comments = (ListView) detail.findViewById(R.id.lv_listView);
		waitFor("the comments", () -> row(comments, "Built in 1890") != null);
		// Sending with an empty input is refused with a toast, and nothing is posted.
		detail.findViewById(R.id.btn_send).performClick();
		waitFor("the refusal of an empty comment", () -> "The comment is empty".equals(ShadowToast.getTextOfLatestToast()));
		// a picture from the gallery
		detail.findViewById(R.id.page0_select2222).performClick();
		// The picture button starts a picker for a result, and its request is answered by hand
		// below.
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A real JPEG file is written behind a new MediaStore entry, so the screen can read the
		// picked picture.
		Uri picture = FeedScreens.gallery("bridge.jpg");
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		EditText input = (EditText) detail.findViewById(R.id.et_sendmessage);
		input.setText("of");
		// With "of" and the cursor at 2, the delete key removes the character before the cursor
		// and leaves "o".
		input.setSelection(2);
		detail.findViewById(R.id.page0_select1111).performClick(); // the expressions' delete key
		assertEquals("o", input.getText().toString());
		input.setText("Still standing");
		detail.findViewById(R.id.btn_send).performClick();
		waitFor("the comment", () -> row(comments, "Still standing") != null);
		// The new comment is the second one, and its imageId must name a picture that was uploaded
		// to the store.
		assertEquals(2, p.comments.size());
		assertTrue(TestSupport.server().store.images.containsKey(p.comments.get(1).imageId));
		// The feed row's comment count reflects both the seeded comment and the new one.
		assertEquals("2 " + main.getString(R.string.num_comments), text(waitForRow(feed, "Old bridge"), R.id.textView_numComment));
	}

	@Test
	public void viewThePicturesOfAPostFullScreen() {
		post(newUser("13900000401", "pw401"), "Garden", 4);
		ChatNewActivity main = signIn(newUser("13900000402", "pw402"));
		NewsListFragment feed = openFeed(main);
		View row = segment(feed, 0, "Garden");
		// Tapping the third image opens the pager at index 2 of 4, which it shows as "3/4".
		ImageArrayPagerActivity pager = open(row.findViewById(R.id.imageView_3), ImageArrayPagerActivity.class);
		assertEquals("3/4", text(pager.getWindow().getDecorView(), R.id.indicator));
	}

	@Test
	public void repostAPostToMyFeed() {
		User a = newUser("13900000501", "pw501");
		User b = newUser("13900000502", "pw502");
		FeedApi.Post p = post(a, "Mountain trail", 0);
		ChatNewActivity main = signIn(b);
		NewsListFragment feed = openFeed(main);
		segment(feed, 0, "Mountain trail").findViewById(R.id.ll_share).performClick();
		// The share tap starts the share menu for a result from the shell, and the menu is then
		// built from that request.
		ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
		NewsShareActivity menu = Robolectric.buildActivity(NewsShareActivity.class, share.intent).setup().get();
		menu.findViewById(R.id.button_repost).performClick();
		waitFor("the repost", menu::isFinishing);
		// A finished menu with RESULT_OK means that the repost succeeded.
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		// The repost is found by b's name, because its title, checked next, still shows the
		// original author a.
		waitFor("the repost in the feed", () -> row(FeedScreens.list(feed), b.publishedname) != null);
		View row = row(FeedScreens.list(feed), b.publishedname);
		assertEquals(a.publishedname, text(row, R.id.textView_title));
		// The stored repost refers to the original post through its formdocid.
		assertEquals(p.formdocid, repostOf(b).refId);
		// The static item is cleared so that the like runs as if no post had been opened yet.
		NewsActivity.merchantsPushItem = null; // no post opened yet, as in a fresh start
		row.findViewById(R.id.ll_like).performClick();
		waitFor("the like", () -> main.getString(R.string.Liked).equals(ShadowToast.getTextOfLatestToast()));
		// Liking the repost updates that row's count to 1.
		assertEquals("1 " + main.getString(R.string.num_like), text(waitForRow(feed, b.publishedname), R.id.textView_numLike));
	}

	/**
	 * Returns the first post in the store that belongs to the user and has a non-empty refId,
	 * which marks it as a repost.
	 */
	static FeedApi.Post repostOf(User u) {
		for (FeedApi.Post r : TestSupport.server().store.part(FeedApi.FeedData.class).posts) {
			if (r.senderid.equals(u.id_user) && !r.refId.isEmpty()) {
				return r;
			}
		}
		// A missing repost fails the test here rather than later on a null.
		throw new AssertionError("no repost");
	}

	@Test
	public void keepAPostAndDeleteMyOwn() {
		User a = newUser("13900000601", "pw601");
		User b = newUser("13900000602", "pw602");
		FeedApi.Post other = post(a, "Night market", 0);
		FeedApi.Post mine = post(b, "Delete me", 0);
		ChatNewActivity main = signIn(b);
		NewsListFragment feed = openFeed(main);
		View row = segment(feed, 0, "Night market");
		// The arrow on a row opens the post's menu screen.
		NewListMenuActivity menu = open(row.findViewById(R.id.ll_arrow1), NewListMenuActivity.class);
		// The delete button is hidden on someone else's post.
		assertEquals(View.GONE, menu.findViewById(R.id.ll_buttonDel).getVisibility());
		menu.findViewById(R.id.button_favourite).performClick();
		waitFor("the favourite", menu::isFinishing);
		// The first stored favourite must point at a's post through its formdocid.
		FeedApi.Favourite kept = TestSupport.server().store.part(FeedApi.FeedData.class).favourites.get(0);
		assertEquals(other.formdocid, kept.wfformdocid);
		NewListMenuActivity again = open(waitForRow(feed, "Night market").findViewById(R.id.ll_arrow1),
				NewListMenuActivity.class);
		again.findViewById(R.id.button_favourite).performClick();
		// Keeping the same post twice is refused with a toast, and the menu stays open instead of
		// finishing.
		waitFor("the refusal", () -> "Already in your favourites".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		menu = open(waitForRow(feed, "Delete me").findViewById(R.id.ll_arrow1), NewListMenuActivity.class);
		// The delete button on b's own post opens a second menu screen that asks for confirmation.
		NewListMenuActivity confirm = open(menu.findViewById(R.id.button_del), NewListMenuActivity.class);
		confirm.findViewById(R.id.button_del).performClick();
		// The wait needs Night market to still be listed, so an emptied list does not pass as a
		// successful delete.
		waitFor("the feed without the post", () -> row(FeedScreens.list(feed), "Delete me") == null
				&& row(FeedScreens.list(feed), "Night market") != null);
		// The post is also gone from the stub store.
		assertNull(TestSupport.server().store.part(FeedApi.FeedData.class).post(mine.formdocid));
	}
}
