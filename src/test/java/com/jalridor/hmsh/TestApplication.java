package com.jalridor.hmsh;

import android.app.Application;

/**
 * The application of every test (robolectric.properties). Each test is a fresh install, but the app's database
 * helpers are process-wide singletons: drop them, as a new process would, so that they open this test's databases.
 */
public class TestApplication extends Application {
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
}
