package com.jalridor.hmsh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Shared by the tests: waits for the app's background work (threads, Retrofit callbacks) on the main looper. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.nanoTime() + 10_000_000_000L;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.nanoTime() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}
}
