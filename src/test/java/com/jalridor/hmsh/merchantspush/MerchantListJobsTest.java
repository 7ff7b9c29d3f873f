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

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.fragment.MallJobsTest;
import com.jalridor.hmsh.news.NewsListFragment;
import com.special.ResideMenu.WebActivity;

import stubserver.FeedApi;

/** The merchants' posts (the feed's first page): by tag, their menu, their store's page. */
@RunWith(RobolectricTestRunner.class)
public class MerchantListJobsTest {

	/** The row of the newest promotion in the feed of a new user. */
	static View newestPromotion(String name) {
		NewsListFragment feed = openFeed(TestSupport.signIn(TestSupport.newUser(name, "pw" + name)));
		return waitForRow(feed, "Gift boxes for the holidays");
	}

	@Test
	public void aTagOfAPostListsThePostsWithThatTag() {
		ViewGroup tags = (ViewGroup) newestPromotion("13800001112").findViewById(R.id.ll_tags);
		View gift = null;
		for (int i = 0; i < tags.getChildCount(); i++) {
			gift = "gift".contentEquals(((TextView) tags.getChildAt(i)).getText()) ? tags.getChildAt(i) : gift;
		}
		BusinessListActivity tagged = open(gift, BusinessListActivity.class);
		ListView list = (ListView) tagged.findViewById(R.id.lv_listView);
		TestSupport.waitFor("the tagged posts", () -> row(list, "Gift boxes for the holidays") != null);
		assertNull(row(list, "Autumn tea tasting"));
		assertEquals(tagged.getString(R.string.News) + "（gift）",
				((TextView) tagged.findViewById(R.id.textView_title)).getText().toString());
		open(row(list, "Gift boxes for the holidays").findViewById(R.id.textView_title), BusinessActivity.class);
	}

	@Test
	public void thePostMenuKeepsThePostAndTheStore() {
		newestPromotion("13800001113").findViewById(R.id.ll_arrow).performClick();
		android.content.Intent next = started(MerchantsListMenuActivity.class);
		MerchantsListMenuActivity menu = Robolectric.buildActivity(MerchantsListMenuActivity.class, next).setup().get();
		menu.findViewById(R.id.button_favourite).performClick();
		TestSupport.waitFor("the post kept", menu::isFinishing);
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		MerchantsListMenuActivity again = Robolectric.buildActivity(MerchantsListMenuActivity.class, next).setup().get();
		again.findViewById(R.id.button_favouriteStore).performClick();
		TestSupport.waitFor("the store kept", again::isFinishing);
		FeedApi.FeedData data = TestSupport.server().store.part(FeedApi.FeedData.class);
		FeedApi.Post post = data.post(next.getStringExtra("wfformdocid"));
		assertEquals("Gift boxes for the holidays", post.msubject);
		assertEquals(2, data.favourites.size());
		assertEquals(post.formdocid, data.favourites.get(0).wfformdocid);
		assertEquals(post.stores_id, data.favourites.get(1).stores_id);
		// kept already: the menu says so and stays open
		MerchantsListMenuActivity twice = Robolectric.buildActivity(MerchantsListMenuActivity.class, next).setup().get();
		twice.findViewById(R.id.button_favourite).performClick();
		TestSupport.waitFor("the refusal", () -> "Already in your favourites".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(twice.isFinishing());
		assertEquals(2, data.favourites.size());
	}

	@Test
	public void theStoreLinkOpensTheStoresPage() {
		WebActivity web = open(newestPromotion("13800001114").findViewById(R.id.ll_toMerchants), WebActivity.class);
		String url = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/estores/mall/stores?stores_id=1"));
		assertTrue(MallJobsTest.fetch(url).contains("<h2>Harbour Tea House</h2>"));
	}
}
