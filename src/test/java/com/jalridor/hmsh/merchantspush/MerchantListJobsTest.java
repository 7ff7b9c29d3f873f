/*
 * Exercises the feed rows of merchant posts through three paths: a tag chip that opens the list of
 * posts sharing that tag, the row's arrow menu that adds the post and its store to favourites, and
 * the store link that opens the store's web page. Each test signs in a fresh user through
 * newestPromotion and waits for the same promotion row. The tag test first seeds its own post,
 * album cover and tag into the stub server's store, so the feed loads with them. Outcomes are
 * checked on the store's data, toasts and the screens that get started.
 */
package com.jalridor.hmsh.merchantspush;

import static com.jalridor.hmsh.news.FeedScreens.open;
import static com.jalridor.hmsh.news.FeedScreens.openFeed;
import static com.jalridor.hmsh.news.FeedScreens.row;
import static com.jalridor.hmsh.news.FeedScreens.started;
import static com.jalridor.hmsh.news.FeedScreens.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.jalridor.hmsh.ImageArrayPagerActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.fragment.MallJobsTest;
import com.jalridor.hmsh.news.FeedScreens;
import com.jalridor.hmsh.news.NewsListFragment;
import com.special.ResideMenu.WebActivity;

import stubserver.CollectApi;
import stubserver.FeedApi;
import stubserver.Store;

/** The merchants' posts (the feed's first page): by tag, their menu, their store's page. */
@RunWith(RobolectricTestRunner.class)
public class MerchantListJobsTest {

	/** The row of the newest promotion in the feed of a new user. */
	static View newestPromotion(String name) {
		// The name also forms the password ("pw" + name), so each test passes a distinct name to
		// get its own account.
		NewsListFragment feed = openFeed(TestSupport.signIn(TestSupport.newUser(name, "pw" + name)));
		return waitForRow(feed, "Gift boxes for the holidays");
	}

	/** The picture that the cover of the row opens full screen, as "n/count". */
	static String coverOpens(View row) {
		ImageArrayPagerActivity pager = open(row.findViewById(R.id.imageView_first), ImageArrayPagerActivity.class);
		// The pager's indicator text, e.g. 2/3, gives the shown picture's position and the album
		// size.
		return ((TextView) pager.findViewById(R.id.indicator)).getText().toString();
	}

	@Test
	public void aTagOfAPostListsThePostsWithThatTag() {
		// a promotion of three pictures, tagged gift, whose cover is picture 2
		FeedApi.Post trio = FeedScreens.post(TestSupport.newUser("13800001115", "pw1115"), "Teapot trio", 3);
		trio.stores_id = "1";
		Store store = TestSupport.server().store;
		CollectApi.Album album = store.part(CollectApi.CollectData.class).albums.get(trio.collect_id);
		// Sets the album's cover id to its second element's id, which is why the pager is expected
		// to open at 2 of 3.
		album.wfemltableid = album.elems.get(1).wfemltableid;
		Store.Tag tag = new Store.Tag();
		// Draws a fresh id from the store's tag counter.
		tag.keywordtagid = String.valueOf(store.next("tag"));
		tag.keywordcaption = "gift";
		tag.authoruserid = "";
		// The tag is tied to the post by an object reference of the form wfformdocid:<formdocid>.
		tag.object = "wfformdocid:" + trio.formdocid;
		store.tags.add(tag);
		// Sign-in happens only here, after the seeding above, so the feed loads with the new post
		// and its tag already in the store.
		ViewGroup tags = (ViewGroup) newestPromotion("13800001112").findViewById(R.id.ll_tags);
		// The seeded post's row in the feed itself must open its cover at picture 2 of 3 before
		// the tagged list is checked.
		assertEquals("2/3", coverOpens(row(FeedScreens.list(CommonField.newsListFragment), "Teapot trio")));
		View gift = null;
		for (int i = 0; i < tags.getChildCount(); i++) {
			// Keeps the last child whose text is exactly gift; if none matches, gift stays null.
			gift = "gift".contentEquals(((TextView) tags.getChildAt(i)).getText()) ? tags.getChildAt(i) : gift;
		}
		BusinessListActivity tagged = open(gift, BusinessListActivity.class);
		ListView list = (ListView) tagged.findViewById(R.id.lv_listView);
		TestSupport.waitFor("the tagged posts", () -> row(list, "Gift boxes for the holidays") != null);
		// A post without the gift tag must not appear in the tagged list.
		assertNull(row(list, "Autumn tea tasting"));
		// The title joins the News string with the tag in full-width parentheses.
		assertEquals(tagged.getString(R.string.News) + "（gift）",
				((TextView) tagged.findViewById(R.id.textView_title)).getText().toString());
		assertEquals("2/3", coverOpens(row(list, "Teapot trio")));
		// Opening a row of the tagged list must reach the same detail screen that the feed opens.
		open(row(list, "Gift boxes for the holidays").findViewById(R.id.textView_title), BusinessActivity.class);
	}

	@Test
	public void thePostMenuKeepsThePostAndTheStore() {
		// The arrow starts the menu screen; started returns that intent, which is reused below to
		// build the menu three times for the same post.
		newestPromotion("13800001113").findViewById(R.id.ll_arrow).performClick();
		android.content.Intent next = started(MerchantsListMenuActivity.class);
		MerchantsListMenuActivity menu = Robolectric.buildActivity(MerchantsListMenuActivity.class, next).setup().get();
		menu.findViewById(R.id.button_favourite).performClick();
		// The menu finishing is the signal that the favourite was stored, so the store is read
		// only after it.
		TestSupport.waitFor("the post kept", menu::isFinishing);
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		MerchantsListMenuActivity again = Robolectric.buildActivity(MerchantsListMenuActivity.class, next).setup().get();
		again.findViewById(R.id.button_favouriteStore).performClick();
		TestSupport.waitFor("the store kept", again::isFinishing);
		FeedApi.FeedData data = TestSupport.server().store.part(FeedApi.FeedData.class);
		// The post is found by the wfformdocid extra the menu was started with, which ties the
		// check to the clicked row.
		FeedApi.Post post = data.post(next.getStringExtra("wfformdocid"));
		assertEquals("Gift boxes for the holidays", post.msubject);
		// Exactly two favourites, in order: the post first, then its store.
		assertEquals(2, data.favourites.size());
		assertEquals(post.formdocid, data.favourites.get(0).wfformdocid);
		assertEquals(post.stores_id, data.favourites.get(1).stores_id);
		// kept already: the menu says so and stays open
		MerchantsListMenuActivity twice = Robolectric.buildActivity(MerchantsListMenuActivity.class, next).setup().get();
		twice.findViewById(R.id.button_favourite).performClick();
		TestSupport.waitFor("the refusal", () -> "Already in your favourites".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(twice.isFinishing());
		// The refused add leaves the count at 2.
		assertEquals(2, data.favourites.size());
	}

	@Test
	public void theStoreLinkOpensTheStoresPage() {
		WebActivity web = open(newestPromotion("13800001114").findViewById(R.id.ll_toMerchants), WebActivity.class);
		String url = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
		// The URL is passed as the assertion message, so a mismatch shows what was loaded.
		assertTrue(url, url.endsWith("/estores/mall/stores?stores_id=1"));
		// Fetches the page from the stub server to check that store id 1 resolves to the expected
		// store's heading.
		assertTrue(MallJobsTest.fetch(url).contains("<h2>Harbour Tea House</h2>"));
	}
}
