/*
 * Checks the tabbed shell that signing in opens: which fragment each bottom tab shows, that the
 * chosen tab and the chat tab's wiring survive an activity recreation, and that the mall tab still
 * appears when the backend fails its address request. Tabs are switched by clicking their layouts.
 * The result is read with shown, which runs pending fragment transactions before looking.
 */
package com.jalridor.hmsh;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.jalridor.hmsh.fragment.AssistFragment;
import com.jalridor.hmsh.fragment.WeiYingGouFragment;
import com.jalridor.hmsh.news.NewsListFragment;
import com.jalridor.hmsh.setup.SetupFragment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.AccountApi;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	@Test
	public void aSignedInUserOpensEachOfTheFiveTabs() {
		User u = TestSupport.newUser("13800001001", "secret1");
		CountDownLatch tapped = new CountDownLatch(1);
		// The page-address API is replaced for this test only; every key still gets the stub's
		// usual answer, and one key is held on the latch for at most ten seconds.
		TestSupport.server().api("get_ec_mall_strtourl.php", c -> {
			if ("小助手".equals(c.s("key"))) {
				tapped.await(10, TimeUnit.SECONDS); // the assistant's address comes after a tab is picked
			}
			return AccountApi.pageUrl(c);
		});
		ChatNewActivity main = TestSupport.signIn(u);
		// The mall tab is the one shown first after sign-in.
		TestSupport.waitFor("the mall tab", () -> shown(main, WeiYingGouFragment.class));
		main.findViewById(R.id.ll_msg).performClick();
		// The latch is released only after the click, so the test checks that the Messages tab
		// stays shown when the late address arrives.
		tapped.countDown();
		TestSupport.waitFor("the assistant's address", () -> new SessionManager(main).getUserDetails().get("assistPageUrl") != null);
		assertTrue(shown(main, ChatNewFrangment.class));
		// Tabs and expected fragment types are paired by index; each click must make its type
		// shown.
		int[] tabs = { R.id.ll_msg, R.id.ll_dong, R.id.ll_me, R.id.ll_assist, R.id.ll_weiyinggou };
		Class<?>[] types = { ChatNewFrangment.class, NewsListFragment.class, SetupFragment.class, AssistFragment.class,
				WeiYingGouFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			Class<?> type = types[i];
			TestSupport.waitFor(type.getSimpleName(), () -> shown(main, type));
		}
	}

	@Test
	public void theChatAndMeTabsComeBackAfterARotation() {
		ChatNewActivity first = TestSupport.signIn(TestSupport.newUser("13800001002", "secret2"));
		// A second shell is built from the sign-in's intent so the test holds its controller and
		// can recreate it.
		ActivityController<ChatNewActivity> shell = Robolectric.buildActivity(ChatNewActivity.class, first.getIntent()).setup();
		shell.get().findViewById(R.id.ll_msg).performClick();
		shell.get().findViewById(R.id.ll_me).performClick();
		TestSupport.waitFor("the Me tab", () -> shown(shell.get(), SetupFragment.class));
		// recreate saves and restores the activity as a rotation does; the pending transactions
		// are then run so restored fragments have their views.
		shell.recreate();
		ChatNewActivity main = shell.get();
		main.getFragmentManager().executePendingTransactions();
		for (Fragment each : main.getFragmentManager().getFragments()) {
			if (each instanceof ChatNewFrangment) {
				// The restored chat fragment's contacts row must have its click listener set
				// again, not only its view.
				assertTrue(each.getView().findViewById(R.id.contact_linear).hasOnClickListeners());
			}
		}
		assertTrue(shown(main, SetupFragment.class));
	}

	@Test
	public void theMallTabShowsWhenItsAddressCantBeFetched() {
		ChatNewActivity first = TestSupport.signIn(TestSupport.newUser("13800001003", "secret3"));
		TestSupport.server().api("get_ec_mall_strtourl.php", c -> {
			// Every page-address request now fails with 503; it is set after sign-in so only the
			// reopened shell meets the failure.
			c.status = 503;
			return stubserver.Call.fail("unavailable");
		});
		ChatNewActivity main = TestSupport.openShell(first.getIntent());
		TestSupport.waitFor("the mall tab", () -> shown(main, WeiYingGouFragment.class));
	}

	/** The tab's fragment is the one shown, with its view made. */
	public static boolean shown(ChatNewActivity main, Class<?> type) {
		// Queued fragment transactions are run first so a tab clicked just before is counted.
		main.getFragmentManager().executePendingTransactions();
		for (Fragment each : main.getFragmentManager().getFragments()) {
			// isVisible requires the fragment to be added, not hidden and attached, so a hidden
			// tab's fragment does not count.
			if (type.isInstance(each) && each.isVisible() && each.getView() != null) {
				return true;
			}
		}
		return false;
	}
}
