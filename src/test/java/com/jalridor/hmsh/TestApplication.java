package com.jalridor.hmsh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The application of every test (robolectric.properties). Each test is a fresh install: the app's database
 * helpers are process-wide singletons, so they are dropped, as a new process would, and open this test's
 * databases; and a test ends only once the answers to its requests have been handled, so that none reaches
 * the next test.
 */
public class TestApplication extends Application implements TestLifecycleApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		for (Class<?> type : new Class<?>[] { com.jalridor.hmsh.chatforum.db.DataBaseHelper.class,
				com.jalridor.hmsh.ormlite.DatabaseHelper.class, com.jalridor.hmsh.ormlite.news.DatabaseHelperIssueInfo.class,
				com.jalridor.hmsh.ormlite.news.DatabaseHelperLogInfo.class, com.jalridor.hmsh.chatnew.db.DataBaseHelper.class,
				com.jalridor.hmsh.contact.RecmmendFriendDatabaseHelper.class,
				com.jalridor.hmsh.contact.next.ContactNewDatabaseHelper.class }) {
			try {
				java.lang.reflect.Field f = type.getDeclaredField("databaseHelper");
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				busy |= t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle");
			}
			if (!busy) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
