/*
 * Robolectric tests of the account screens reached from the Me page. They cover the password
 * change and the messages that refuse bad input, the account security summary, and binding a new
 * mobile number or email with a verification code. The helpers form a chain: fromMe taps a Me row
 * to open a screen, press taps a view and returns the request it started for a result, editor
 * builds the editor from that request and can pick a country, and bind types the value, requests a
 * code, reads that code back from the stub store, submits it, and hands the editor's result back
 * to the host.
 */
package com.jalridor.hmsh.personinfo;

import static com.jalridor.hmsh.setup.MeJobsTest.open;
import static com.jalridor.hmsh.setup.MeJobsTest.openMe;
import static com.jalridor.hmsh.setup.MeJobsTest.tapRow;
import static com.jalridor.hmsh.setup.MeJobsTest.text;
import static com.jalridor.hmsh.setup.MeJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.setup.SetupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * row is a string resource whose text labels the row to tap on the Me list.
	 */
	private static <T extends Activity> T fromMe(User u, int row, Class<T> type) {
		SetupFragment me = openMe(u);
		ListView list = (ListView) me.getView().findViewById(R.id.listView_personinfo);
		return open(tapRow(me.getActivity(), list, me.getString(row)), type);
	}

	private static String submitPasswords(ChangePwdActivity pwd, String old, String new1, String new2) {
		// The toasts are cleared first, so the wait below only ends on this submission's answer.
		ShadowToast.reset();
		type(pwd, R.id.old_pwd, old);
		type(pwd, R.id.new_pwd, new1);
		type(pwd, R.id.new_pwd2, new2);
		pwd.findViewById(R.id.submit_btn).performClick();
		TestSupport.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changeThePasswordFromTheMePage() {
		User u = TestSupport.newUser("13700003001", "secret1");
		ChangePwdActivity pwd = fromMe(u, R.string.Change_Password, ChangePwdActivity.class);
		// The test waits until the old-password row is visible before typing into it.
		TestSupport.waitFor("the old password row", () -> pwd.findViewById(R.id.ll_oldPwd).getVisibility() == View.VISIBLE);
		// A valid change shows the success text, closes the screen and updates the stub user's
		// password.
		assertEquals(pwd.getString(R.string.change_pwd_success), submitPasswords(pwd, "secret1", "better22", "better22"));
		assertTrue(pwd.isFinishing());
		assertEquals("better22", u.password);
	}

	@Test
	public void thePasswordRulesRefuseBadInput() {
		User u = TestSupport.newUser("13700003002", "secret1");
		ChangePwdActivity pwd = fromMe(u, R.string.Change_Password, ChangePwdActivity.class);
		TestSupport.waitFor("the old password row", () -> pwd.findViewById(R.id.ll_oldPwd).getVisibility() == View.VISIBLE);
		// The cases run in turn: an empty old password, a five-letter new password, one with a
		// space and "!", a new password equal to the old one, a confirmation that does not match,
		// and finally a wrong old password that the server rejects.
		assertEquals(pwd.getString(R.string.please_enter_something_about), submitPasswords(pwd, "", "better22", "better22"));
		assertEquals(pwd.getString(R.string.Password_must_be), submitPasswords(pwd, "secret1", "short", "short"));
		assertEquals(pwd.getString(R.string.Password_must_be), submitPasswords(pwd, "secret1", "bad pass!", "bad pass!"));
		assertEquals(pwd.getString(R.string.New_password_is_consistent_with_old), submitPasswords(pwd, "secret1", "secret1", "secret1"));
		assertEquals(pwd.getString(R.string.Confirm_new_passwords_do_not_match), submitPasswords(pwd, "secret1", "better22", "better23"));
		assertEquals("The old password is wrong", submitPasswords(pwd, "wrong11", "better22", "better22"));
		// None of the refused attempts changed the stored password.
		assertEquals("secret1", u.password);
	}

	@Test
	public void accountSecurityShowsTheBoundMobileAndPasswordState() {
		User u = TestSupport.newUser("13700003003", "secret1");
		AccountSecurityActivity sec = fromMe(u, R.string.Security_Account, AccountSecurityActivity.class);
		// The sign-up mobile number is shown as bound, and the email shows as not set.
		assertEquals("13700003003", text(sec, R.id.tv_mobile_content));
		assertEquals(sec.getString(R.string.not_set), text(sec, R.id.tv_email_content));
		assertEquals(sec.getString(R.string.Change_Password), text(sec, R.id.tv_pwd));
		sec.findViewById(R.id.ll_pwd).performClick();
		// The password row starts the change-password screen.
		assertEquals(ChangePwdActivity.class.getName(), shadowOf(sec).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The returned request is reused later as the key when the editor's result is delivered back
	 * to the host.
	 */
	private static Intent press(Activity host, int id) {
		host.findViewById(id).performClick();
		return shadowOf(host).getNextStartedActivityForResult().intent;
	}

	/** Opens the editor started names and picks country row (0 China, 1 Hong Kong) of its menu, if one is given. */
	private static Activity editor(Intent started, Class<? extends Activity> editorType, int... country) {
		Activity editor = open(started, editorType);
		// Each country index opens the dropdown and clicks that child of the latest popup's
		// content. Without an index, the dropdown is left at its default.
		for (int c : country) {
			editor.findViewById(R.id.xiala_pic).performClick();
			((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(c).performClick();
		}
		return editor;
	}

	/** Binds value through the editor that started opens, with the code the backend printed, and hands the result to host. */
	private static void bind(Activity host, Intent started, Class<? extends Activity> editorType, String value, int... country) {
		Activity editor = editor(started, editorType, country);
		type(editor, R.id.mobile_num, value);
		editor.findViewById(R.id.text_ver).performClick();
		// The code exists only once the editor's request has reached the stub server, which keeps
		// the last code for each value.
		TestSupport.waitFor("the code", () -> TestSupport.server().store.lastCode(value) != null);
		type(editor, R.id.text_code, TestSupport.server().store.lastCode(value));
		editor.findViewById(R.id.new_reg).performClick();
		TestSupport.waitFor("the change", editor::isFinishing);
		// The editor's result code and intent are delivered to the host as Android would, so the
		// host can refresh what it shows.
		shadowOf(host).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	@Test
	public void changeTheBoundMobileAndEmail() {
		User u = TestSupport.newUser("13700003004", "secret1");
		AccountSecurityActivity sec = fromMe(u, R.string.Security_Account, AccountSecurityActivity.class);
		bind(sec, press(sec, R.id.ll_mobile), EditMobileActivity.class, "13700003005");
		assertEquals("13700003005", text(sec, R.id.tv_mobile_content));
		// The stub user's mobile number changes as well as the screen.
		assertEquals("13700003005", u.mobilenum);
		bind(sec, press(sec, R.id.ll_email), EditEmailActivity.class, "me3004@mail.example");
		assertEquals("me3004@mail.example", text(sec, R.id.tv_email_content));
		assertEquals("me3004@mail.example", u.personalemail);
	}

	@Test
	public void aHongKongNumberIsBoundWithPlus852AndRefusedWithPlus86() {
		User u = TestSupport.newUser("13700003006", "secret1");
		AccountSecurityActivity sec = fromMe(u, R.string.Security_Account, AccountSecurityActivity.class);
		// Country row 1 (Hong Kong) accepts the 8-digit number 61234567.
		bind(sec, press(sec, R.id.ll_mobile), EditMobileActivity.class, "61234567", 1);
		assertEquals("61234567", text(sec, R.id.tv_mobile_content));
		assertEquals("61234567", new SessionManager(sec).getUserDetails().get("Mobile"));
		// The binding also records 852 as the user's country code.
		assertEquals("852", u.country_code);
		Activity editor = editor(press(sec, R.id.ll_mobile), EditMobileActivity.class, 0);
		type(editor, R.id.mobile_num, "61234567");
		type(editor, R.id.text_code, "123456");
		ShadowToast.reset();
		// Row 0 (China) refuses the same number with a format error toast as soon as it is
		// clicked, so no code has to be requested first.
		editor.findViewById(R.id.new_reg).performClick();
		assertEquals(editor.getString(R.string.mobile_format_error), ShadowToast.getTextOfLatestToast());
	}
}
