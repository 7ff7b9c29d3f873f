/*
 * Drives sign-in against the stub server. One test signs in a new user and checks that the saved
 * domain, user id and session id match the server's own record. The other types a wrong password
 * and checks that the form stays open, no screen is started and no session id is saved.
 */
package com.jalridor.hmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void signInStoresTheSessionAndOpensTheShell() {
		User u = TestSupport.newUser("13800000001", "secret1");
		ChatNewActivity main = TestSupport.signIn(u);
		HashMap<String, String> s = new SessionManager(main).getUserDetails();
		assertEquals(TestSupport.server().domain(), s.get(SessionManager.KEY_DOMAIN));
		assertEquals(u.id_user, s.get(SessionManager.KEY_IDUSER));
		// The saved session id must be a key in the server's session table, and it must map back
		// to this user's id.
		assertEquals(TestSupport.server().store.sessions.get(s.get(SessionManager.KEY_SESSIONID)), u.id_user);
	}

	@Test
	public void aWrongPasswordKeepsTheFormOpen() {
		User u = TestSupport.newUser("13800000002", "secret2");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(u.username);
		((EditText) login.findViewById(R.id.password)).setText("wrong");
		login.findViewById(R.id.sign_in_button).performClick();
		// The answer comes after the click, so the test polls until a toast exists before it reads
		// the toast text.
		TestSupport.waitFor("the answer", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
		assertEquals("Wrong user name or password", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(new SessionManager(login).getUserDetails().get(SessionManager.KEY_SESSIONID));
	}
}
