package com.jalridor.hmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import com.jalridor.hmsh.xmpp.BindServiceXmpp;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.User;

/**
 * Shared by the tests: the replacement backend started in-process (the app is pointed at it by the
 * hmsh.domain setting), test accounts, and waiting for the app's background work on the main looper.
 */
public final class TestSupport {
	private static StubServer server;
	private static Application serverApp;

	private TestSupport() {
	}

	/** The replacement backend, started afresh for each test, with the app's domain pointed at it. */
	public static synchronized StubServer server() {
		Application app = RuntimeEnvironment.getApplication();
		if (server == null || serverApp != app) {
			if (server != null) {
				server.stop();
			}
			serverApp = app;
			try {
				server = StubServer.start(0);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
		System.setProperty("hmsh.domain", server.domain());
		return server;
	}

	/** A new account with a password on the backend; name is the login ID (a mobile number). */
	public static User newUser(String name, String password) {
		Store store = server().store;
		User u = new User();
		u.id_user = String.valueOf(1000 + store.next("user"));
		u.username = name;
		u.mobilenum = name;
		u.password = password;
		u.publishedname = "User" + u.id_user;
		u.xmppUser = "u" + u.id_user + "x" + Store.token(6);
		u.xmppPassword = Store.token(8);
		store.users.put(u.id_user, u);
		return u;
	}

	/** Signs in through LoginActivity, as a user does, and returns the shell it opens. */
	public static ChatNewActivity signIn(User u) {
		server();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(u.username);
		((EditText) login.findViewById(R.id.password)).setText(u.password);
		login.findViewById(R.id.sign_in_button).performClick();
		final Intent[] next = new Intent[1];
		waitFor("sign-in", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(ChatNewActivity.class.getName(), next[0].getComponent().getClassName());
		return openShell(next[0]);
	}

	/** Opens the shell as Android would, with the services it binds running (Robolectric binds none itself). */
	public static ChatNewActivity openShell(Intent intent) {
		bindable(BindServiceXmpp.class);
		bindable(MainService.class);
		return Robolectric.buildActivity(ChatNewActivity.class, intent).setup().get();
	}

	/** Lets bindService reach a real instance of the app's service, as the Android host does. */
	public static <T extends Service> T bindable(Class<T> type) {
		Application app = RuntimeEnvironment.getApplication();
		T service = Robolectric.buildService(type).create().get();
		Intent intent = new Intent(app, type);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
				service.onBind(intent));
		return service;
	}

	/** Runs the main looper until the condition holds, or fails after thirty seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.nanoTime() + 30_000_000_000L;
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

	/**
	 * The device's media provider, as far as the app's camera Intent and shared pictures need it
	 * (Robolectric has none): content://media/.../N is the picture N.jpg on external storage.
	 */
	public static class Media extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle b = new android.os.Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
			return b;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { new File(Environment.getExternalStorageDirectory(), u.getLastPathSegment() + ".jpg").getPath() });
			return c;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
