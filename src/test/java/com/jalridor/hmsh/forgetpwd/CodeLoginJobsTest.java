/*
 * Tests signing in with a one-time code instead of a password against the stub server, which
 * records the last code sent to each mobile number or email. The code helper asks the screen for a
 * code, waits for the toast that answers the request, then types the recorded code. assertSignedIn
 * presses the submit button and checks that the shell opened and that the saved session id maps to
 * the user on the server. The routes covered are forgot-password by mobile and the login-problem
 * menu leading to email, and the last test checks that an unknown number, a malformed number and a
 * wrong code all leave nobody signed in.
 */
package com.jalridor.hmsh.forgetpwd;

import static com.jalridor.hmsh.register.RegisterJobsTest.next;
import static com.jalridor.hmsh.register.RegisterJobsTest.started;
import static com.jalridor.hmsh.setup.MeJobsTest.text;
import static com.jalridor.hmsh.setup.MeJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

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
public class CodeLoginJobsTest {

	private static LoginActivity login() {
		// The stub server is obtained before the activity is built, so it is in place when setup
		// runs.
		TestSupport.server();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Asks screen for a code for target and types the one the backend printed. */
	private static void code(Activity screen, String target) {
		type(screen, R.id.mobile_num, target);
		// Clearing old toasts makes the wait end only on the toast answering this request.
		ShadowToast.reset();
		screen.findViewById(R.id.text_ver).performClick();
		TestSupport.waitFor("the code", () -> ShadowToast.getLatestToast() != null);
		type(screen, R.id.text_code, TestSupport.server().store.lastCode(target));
	}

	private static void assertSignedIn(Activity screen, User u) {
		screen.findViewById(R.id.new_reg).performClick();
		assertEquals(ChatNewActivity.class.getName(), started(screen).getComponent().getClassName());
		// The session id stored on the device must map to this user in the server's session table,
		// and the flag "isSetPassWord" must read "1".
		HashMap<String, String> s = new SessionManager(screen).getUserDetails();
		assertEquals(u.id_user, TestSupport.server().store.sessions.get(s.get(SessionManager.KEY_SESSIONID)));
		assertEquals("1", s.get("isSetPassWord"));
	}

	@Test
	public void signInWithACodeByMobile() {
		User u = TestSupport.newUser("13400006001", "secret1");
		LoginActivity login = login();
		login.findViewById(R.id.textView_forgetpwd).performClick();
		ForgetPwdActivity code = next(login, ForgetPwdActivity.class);
		code(code, u.mobilenum);
		assertSignedIn(code, u);
	}

	@Test
	public void recoverTheAccountByEmailFromTheLoginProblemMenu() {
		User u = TestSupport.newUser("13400006002", "secret1");
		u.personalemail = "me6002@mail.example";
		LoginActivity login = login();
		login.findViewById(R.id.login_problem).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.search_pwd).performClick();
		ForgetPwdActivity recover = next(login, ForgetPwdActivity.class);
		// The recovery screen receives the stub server's domain as an extra, and its title shows
		// the retrieve-password text.
		assertEquals(TestSupport.server().domain(), recover.getIntent().getStringExtra("domainString"));
		assertEquals(recover.getString(R.string.retrieve_password),
				((TextView) recover.getActionBar().getCustomView().findViewById(R.id.textView_title)).getText().toString());
		recover.findViewById(R.id.rrrrr11).performClick();
		EmailLoginActivity byEmail = next(recover, EmailLoginActivity.class);
		code(byEmail, u.personalemail);
		assertSignedIn(byEmail, u);
	}

	@Test
	public void anUnknownNumberOrAWrongCodeSignsNobodyIn() {
		User u = TestSupport.newUser("13400006003", "secret1");
		LoginActivity login = login();
		login.findViewById(R.id.textView_forgetpwd).performClick();
		ForgetPwdActivity code = next(login, ForgetPwdActivity.class);
		type(code, R.id.mobile_num, "13400006999");
		code.findViewById(R.id.text_ver).performClick();
		TestSupport.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
		// An unknown number gets the server's message in a toast and no code.
		assertEquals("13400006999 is not registered", ShadowToast.getTextOfLatestToast());
		// A number one digit short is rejected with the format-error toast right after the click,
		// with no wait, so the toast is already shown when the click returns.
		type(code, R.id.mobile_num, "1340000600");
		code.findViewById(R.id.text_ver).performClick();
		assertEquals(code.getString(R.string.mobile_format_error), ShadowToast.getTextOfLatestToast());
		code(code, u.mobilenum);
		ShadowToast.reset();
		// Types a code that differs from the current one: "111111" if the field holds "000000",
		// else "000000", so the submitted code is always wrong.
		type(code, R.id.text_code, "000000".equals(text(code, R.id.text_code)) ? "111111" : "000000");
		code.findViewById(R.id.new_reg).performClick();
		TestSupport.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
		// The failure toast joins the local Failed string with the server's message.
		assertEquals(code.getString(R.string.Failed) + "Wrong verification code", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(code).getNextStartedActivity());
		assertFalse(code.isFinishing());
	}
}
