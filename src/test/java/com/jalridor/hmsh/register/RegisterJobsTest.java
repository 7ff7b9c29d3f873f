/*
 * Drives the registration screens the way a user would and checks what the app and the test server
 * end up holding. Registration runs from the login screen's link through a mobile number or an
 * email address. The code typed is read back from the server's store, and the session the app
 * saves must map to the new user's id in the server's session table. next and started turn an
 * Activity's started intent into the next screen. registerByMobile chains them and is shared with
 * other test classes. A last test checks each refusal toast, and the prompt shown for a number
 * that is already taken.
 */
package com.jalridor.hmsh.register;

import static com.jalridor.hmsh.setup.MeJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.LoginActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

	/** Opens the screen that from has just started, as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so a second call for the same
		// screen finds nothing and fails here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs the activity through create, start and resume, so its views exist and its
		// listeners are set when it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen that from starts once the server has answered. */
	public static Intent started(Activity from) {
		// A one-slot array lets the lambda store the intent it finds, since a lambda can only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		// This polls rather than reads once, because the screen starts another only after the
		// server's reply arrives, and that reply may come later.
		TestSupport.waitFor("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Registers mobile through the login screen's register link, with the code the backend printed; the shell it opens. */
	public static Intent registerByMobile(String mobile) {
		TestSupport.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.textView_reg).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.mobile_num, mobile);
		reg.findViewById(R.id.text_ver).performClick();
		// The server records a code only after the tap on text_ver has reached it, so the code is
		// read from its store once it is there rather than at once.
		TestSupport.waitFor("the code", () -> TestSupport.server().store.lastCode(mobile) != null);
		type(reg, R.id.text_code, TestSupport.server().store.lastCode(mobile));
		reg.findViewById(R.id.new_reg).performClick();
		// The intent is returned rather than an activity, so callers such as MeJobsTest can open
		// the shell themselves through TestSupport.openShell.
		Intent shell = started(reg);
		assertEquals(ChatNewActivity.class.getName(), shell.getComponent().getClassName());
		return shell;
	}

	@Test
	public void registerByMobileFromTheLoginScreen() {
		Intent shell = registerByMobile("13900002001");
		// The session is read from the application's SessionManager, where the register screen
		// stored it.
		HashMap<String, String> s = new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails();
		User u = TestSupport.server().store.findUser("13900002001");
		// The saved session id must be a key in the server's session table that maps to the new
		// user's id; a session from any other user fails this.
		assertEquals(u.id_user, TestSupport.server().store.sessions.get(s.get(SessionManager.KEY_SESSIONID)));
		assertEquals(TestSupport.server().domain(), s.get(SessionManager.KEY_DOMAIN));
		assertEquals("13900002001", s.get(SessionManager.KEY_USERNAME));
		TestSupport.openShell(shell);
	}

	@Test
	public void registerByEmailThroughTheMobileScreensLink() {
		TestSupport.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.textView_reg).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		// The screen's rrrrr11 view is the link that leads to the email form.
		reg.findViewById(R.id.rrrrr11).performClick();
		EmailRegisterActivity byEmail = next(reg, EmailRegisterActivity.class);
		String email = "new2002@mail.example";
		// The email form reuses the ids mobile_num and text_code for its address and code fields.
		type(byEmail, R.id.mobile_num, email);
		byEmail.findViewById(R.id.text_ver).performClick();
		TestSupport.waitFor("the code", () -> TestSupport.server().store.lastCode(email) != null);
		type(byEmail, R.id.text_code, TestSupport.server().store.lastCode(email));
		byEmail.findViewById(R.id.new_reg).performClick();
		assertEquals(ChatNewActivity.class.getName(), started(byEmail).getComponent().getClassName());
		User u = TestSupport.server().store.findUser(email);
		assertEquals(email, u.personalemail);
		assertEquals(u.id_user, TestSupport.server().store.sessions.get(
				new SessionManager(byEmail).getUserDetails().get(SessionManager.KEY_SESSIONID)));
	}

	private static String toastAfter(Activity a, int click) {
		// The reset keeps a toast from an earlier step from being returned when this click shows
		// none; in that case the result is null.
		ShadowToast.reset();
		a.findViewById(click).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registrationRefusesBadNumbersAndEmailsAndTakenNumbers() {
		// This number is registered first, so that asking for a code for it later takes the
		// taken-number path.
		TestSupport.newUser("13900002003", "secret1");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// With the number field still empty, asking for a code must toast mobile_cant_empty.
		assertEquals(reg.getString(R.string.mobile_cant_empty), toastAfter(reg, R.id.text_ver));
		// The strings are, in order, ten digits, eleven digits with a second digit of 2, twelve
		// digits, and ten digits with a trailing letter; each must be refused.
		for (String bad : new String[] { "1390000200", "12900002003", "139000020031", "1390000200a" }) {
			type(reg, R.id.mobile_num, bad);
			// Passing bad as the message names the string that failed.
			assertEquals(bad, reg.getString(R.string.mobile_format_error), toastAfter(reg, R.id.text_ver));
		}
		type(reg, R.id.mobile_num, "13900002004");
		// A well-formed number with no code typed must be stopped at the code check.
		assertEquals(reg.getString(R.string.mobile_verifycode_cant_empty), toastAfter(reg, R.id.new_reg));
		type(reg, R.id.text_code, "123456");
		type(reg, R.id.mobile_num, "1390000200");
		// The new_reg button checks the number's format too, not only text_ver: here a code is
		// present and only the ten-digit number is wrong.
		assertEquals(reg.getString(R.string.mobile_format_error), toastAfter(reg, R.id.new_reg));

		type(reg, R.id.mobile_num, "13900002003");
		reg.findViewById(R.id.text_ver).performClick();
		// The taken-number answer comes from the server, so the test waits for the popup window
		// rather than a toast.
		TestSupport.waitFor("the taken-number prompt", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bbb));

		EmailRegisterActivity byEmail = Robolectric.buildActivity(EmailRegisterActivity.class).setup().get();
		for (String bad : new String[] { "me@mail", "me.mail.example", "me@@mail.example", "me @mail.example" }) {
			type(byEmail, R.id.mobile_num, bad);
			assertEquals(bad, byEmail.getString(R.string.email_format_error), toastAfter(byEmail, R.id.text_ver));
		}
		// No code must be issued for a refused address, so the store holds none for the first bad
		// email.
		assertNull(TestSupport.server().store.lastCode("me@mail"));
	}
}
