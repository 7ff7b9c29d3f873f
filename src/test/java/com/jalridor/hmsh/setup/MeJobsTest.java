/*
 * Covers the Me tab: uploading a cover photo from the camera, logging out while the chat service
 * is running, and setting a first password after registration. It also holds shared helpers that
 * other test classes import. openMe and meTab reach the tab's SetupFragment, and row, layOut and
 * tapRow find a named row in a profile or settings list and click it. open, type and text handle
 * screens and their fields, and jpeg writes the picture a camera would leave. logOut is the common
 * check for a logout: it looks at the written logout.txt, the server's session table, and the
 * cleared local session.
 */
package com.jalridor.hmsh.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.LoginActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.common.FileUtils;
import com.jalridor.hmsh.personinfo.ChangePwdActivity;
import com.jalridor.hmsh.personinfo.UserSetupPhotoActivity;
import com.jalridor.hmsh.register.RegisterJobsTest;
import com.jalridor.hmsh.xmpp.ChatMsgService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

	/** Signs u in and opens the "Me" tab of the shell. */
	public static SetupFragment openMe(User u) {
		ChatNewActivity main = TestSupport.signIn(u);
		return meTab(main);
	}

	public static SetupFragment meTab(ChatNewActivity main) {
		main.findViewById(R.id.ll_me).performClick();
		SetupFragment[] me = new SetupFragment[1];
		// Pending fragment transactions are run on each poll, so a tab switch that is still queued
		// shows up in getFragments.
		TestSupport.waitFor("the Me tab", () -> {
			main.getFragmentManager().executePendingTransactions();
			for (Fragment f : main.getFragmentManager().getFragments()) {
				// Only a SetupFragment whose view has been created counts; if several match, the
				// last one in the list is kept.
				if (f instanceof SetupFragment && f.getView() != null) {
					me[0] = (SetupFragment) f;
				}
			}
			return me[0] != null;
		});
		return me[0];
	}

	/** Taps the row named name of a profile or settings list, scrolled into view, and returns what it started. */
	public static Intent tapRow(Activity host, ListView list, String name) {
		View[] row = new View[1];
		// row returns null until the named row exists, so waitFor keeps polling; the lambda saves
		// the view it found so it is clicked only once.
		TestSupport.waitFor(name, () -> (row[0] = row(list, name)) != null);
		row[0].performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertNotNull(name + " opened nothing", next);
		return next;
	}

	/** The list laid out tall enough to hold all its rows, as scrolling through it shows them. */
	static ListView layOut(ListView list) {
		// A ListView builds child views only for rows that fit its height. Sizing it to exactly
		// 480 by 8000 pixels makes room for every row, so a row further down the menu still
		// becomes a child that row can find.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list;
	}

	public static View row(ListView list, String name) {
		layOut(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children with no person_info_row, such as other kinds of list items, are skipped by
			// the null check.
			View row = list.getChildAt(i).findViewById(R.id.person_info_row);
			if (row != null && name.equals(((TextView) row.findViewById(R.id.person_info_item_name)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/** Starts the screen that intent names, as Android would. */
	public static <T extends Activity> T open(Intent intent, Class<T> type) {
		// Checking the component first makes a wrong screen fail here, rather than as a cast or
		// view error later.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Writes a small JPEG picture to file, as a camera or the gallery leaves one. */
	public static File jpeg(File file) throws IOException {
		// The picture is 64 by 48 pixels.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				// Shifting binds tighter than |, so red is x*4 and blue is y*5. For example x = 10
				// and y = 3 give red 40, green 0 and blue 15, and every pixel stays within 0 to
				// 255.
				image.setRGB(x, y, x * 4 << 16 | y * 5);
			}
		}
		// The parent directories are created first, since the output uri may point into a folder
		// that does not exist yet.
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
		return file;
	}

	@Test
	public void coverPhotoFromTheCameraIsUploaded() throws Exception {
		// The MediaStore authority is backed by TestSupport.Media, so media queries and inserts
		// made by the photo screen have a provider to reach.
		Robolectric.setupContentProvider(TestSupport.Media.class, MediaStore.AUTHORITY);
		User u = TestSupport.newUser("13500005001", "secret1");
		SetupFragment me = openMe(u);
		me.getView().findViewById(R.id.ll_main).performClick();
		UserSetupPhotoActivity photo = open(shadowOf(me.getActivity()).getNextStartedActivity(), UserSetupPhotoActivity.class);
		assertEquals(u.publishedname, text(me.getActivity(), R.id.textView_name));
		assertEquals(me.getString(R.string.upload_background), text(photo, R.id.textView_title));
		photo.findViewById(R.id.button_cemara).performClick();
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The JPEG is written at the path the photo screen put in EXTRA_OUTPUT, which is where it
		// will look for the camera's picture.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The result carries no data intent, so the screen must work from the file at its own
		// output uri.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		TestSupport.waitFor("the upload", photo::isFinishing);
		// The upload must have changed the user's bkgdwfemltableid on the server from "0".
		assertNotEquals("0", u.bkgdwfemltableid);
		String cover = new SessionManager(photo).getUserDetails().get(SessionManager.KEY_BG_ICON);
		// The cover value is passed as the failure message, and it must hold the new id followed
		// by an ampersand.
		assertTrue(cover, cover.contains("id=" + u.bkgdwfemltableid + "&"));
	}

	/** Logs out from the Me tab: logout.txt and the logout request carry the user's values, and the session ends. */
	static void logOut(SetupFragment me) throws IOException {
		// The session values are read before logging out, because logging out clears them.
		HashMap<String, String> user = new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails();
		String sid = user.get(SessionManager.KEY_SESSIONID);
		// The logout button is looked up only after the list has been laid out at full height, so
		// that it exists as a child.
		layOut((ListView) me.getView().findViewById(R.id.listView_personinfo)).findViewById(R.id.btn_loginout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.settingConfirmRelogin).performClick();
		assertTrue(me.getActivity().isFinishing());
		// logout.txt must hold exactly domain, session_id, user_login_sn and timestamp, in that
		// order, joined as a query string from the values read above.
		assertEquals("domain=" + TestSupport.server().domain() + "&session_id=" + sid + "&user_login_sn=" + user.get(SessionManager.USER_LOGIN_SN)
				+ "&timestamp=" + user.get(SessionManager.TIMESTAMP), FileUtils.readFromLocal("logout", "logout.txt"));
		// The server ends the session after the app's request reaches it, so the test waits until
		// the session id leaves the server's table.
		TestSupport.waitFor("the server's logout", () -> !TestSupport.server().store.sessions.containsKey(sid));
		assertNull(new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get(SessionManager.KEY_SESSIONID));
	}

	@Test
	public void oneLogoutWithTheChatServiceRunningOpensTheSignInScreenOnce() throws IOException {
		SetupFragment me = openMe(TestSupport.newUser("13500005003", "secret3"));
		Intent[] svc = new Intent[1];
		// Each call to getNextStartedService takes one started service off the queue, so services
		// other than ChatMsgService are passed over until it appears.
		TestSupport.waitFor("the chat service", () -> (svc[0] = shadowOf(me.getActivity()).getNextStartedService()) != null
				&& svc[0].getComponent().getClassName().equals(ChatMsgService.class.getName()));
		// The service is run by hand with the intent the tab started, and the test waits for it to
		// sign in over XMPP, so that logout happens with a live chat connection.
		ChatMsgService service = Robolectric.buildService(ChatMsgService.class, svc[0]).create().startCommand(0, 1).get();
		TestSupport.waitFor("the XMPP sign-in", () -> service.xmppConnection.connection.isAuthenticated());
		// Clearing the started activities and the toasts here means the counts below only cover
		// what the logout itself does.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ShadowToast.reset();
		logOut(me);
		int logins = 0;
		// The loop drains every activity started through the application and counts the ones that
		// name LoginActivity; exactly one must have been started.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			logins += i.getComponent().getClassName().equals(LoginActivity.class.getName()) ? 1 : 0;
		}
		assertEquals(1, logins);
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("Logout success"));
	}

	@Test
	public void aRegisteredUserSetsAPasswordLogsOutAndSignsInAgain() throws IOException {
		// This user has no password yet, because registration went through a mobile code only.
		Intent shell = RegisterJobsTest.registerByMobile("13500005002");
		SetupFragment me = meTab(TestSupport.openShell(shell));
		ListView list = (ListView) me.getView().findViewById(R.id.listView_personinfo);
		ChangePwdActivity pwd = open(tapRow(me.getActivity(), list, me.getString(R.string.Change_Password)), ChangePwdActivity.class);
		// isSetPassWord is stored only after the server answers, and "0" is why the old-password
		// row must be hidden.
		TestSupport.waitFor("the server's answer", () -> "0".equals(new SessionManager(pwd).getUserDetails().get("isSetPassWord")));
		assertEquals(View.GONE, pwd.findViewById(R.id.ll_oldPwd).getVisibility());
		type(pwd, R.id.new_pwd, "first123");
		type(pwd, R.id.new_pwd2, "first123");
		pwd.findViewById(R.id.submit_btn).performClick();
		TestSupport.waitFor("the new password", pwd::isFinishing);

		logOut(me);
		// After logout the sign-in screen is started through the application, so its intent is
		// taken from the application's shadow.
		LoginActivity login = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), LoginActivity.class);
		type(login, R.id.username, "13500005002");
		type(login, R.id.password, "first123");
		login.findViewById(R.id.sign_in_button).performClick();
		// Sign-in finishes only after the server replies, so started waits for the shell intent.
		assertEquals(ChatNewActivity.class.getName(), RegisterJobsTest.started(login).getComponent().getClassName());
		HashMap<String, String> session = new SessionManager(login).getUserDetails();
		assertEquals(TestSupport.server().domain(), session.get(SessionManager.KEY_DOMAIN));
		// The new session id must map, in the server's table, to the user registered above.
		assertEquals(TestSupport.server().store.findUser("13500005002").id_user,
				TestSupport.server().store.sessions.get(session.get(SessionManager.KEY_SESSIONID)));
	}
}
