/*
 * Robolectric tests that launch the app from SplashActivity, follow its started Intent into
 * ChatNewActivity, and check where each bottom tab leads for a guest.
 */
package com.jalridor.hmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.jalridor.hmsh.fragment.WeiYingGouFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private ChatNewActivity startFromSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs the main-looper tasks due within the next 300 ms before the started activity is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ChatNewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Built from the splash's own Intent, so the shell sees the same extras.
		final ChatNewActivity main = Robolectric.buildActivity(ChatNewActivity.class, next).setup().get();
		TestSupport.waitFor("the mall tab", () -> shown(main) instanceof WeiYingGouFragment);
		return main;
	}

	private static Fragment shown(ChatNewActivity main) {
		return main.getFragmentManager().findFragmentById(R.id.main_fragment);
	}

	@Test
	public void splashOpensTheShellOnTheMallTab() {
		ChatNewActivity main = startFromSplash();
		main.findViewById(R.id.ll_weiyinggou).performClick();
		assertTrue(shown(main) instanceof WeiYingGouFragment);
	}

	@Test
	public void aGuestIsSentToLoginFromTheOtherTabs() {
		for (int tab : new int[] { R.id.ll_msg, R.id.ll_dong, R.id.ll_me, R.id.ll_assist }) {
			// Each tab starts again from the splash, since the previous shell has finished.
			ChatNewActivity main = startFromSplash();
			main.findViewById(tab).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(main.isFinishing());
		}
	}
}
