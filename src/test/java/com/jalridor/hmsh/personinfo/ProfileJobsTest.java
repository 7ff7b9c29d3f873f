/*
 * Robolectric tests of the personal-data and public-profile editors. Each change follows the same
 * path: tap a row of the host's profile list, build the editor from the request it started for a
 * result, change the value by turning wheel pickers with touch drags or by typing, save through
 * the action bar, and hand the result back to the host. The tests then check the stub user, the
 * session store and the success toast. One test also closes the screens before the server answers,
 * to show that the save still lands.
 */
package com.jalridor.hmsh.personinfo;

import static com.jalridor.hmsh.setup.MeJobsTest.open;
import static com.jalridor.hmsh.setup.MeJobsTest.openMe;
import static com.jalridor.hmsh.setup.MeJobsTest.tapRow;
import static com.jalridor.hmsh.setup.MeJobsTest.text;
import static com.jalridor.hmsh.setup.MeJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.TestApplication;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.issuenews.EnterTextActivity;
import com.jalridor.hmsh.setup.MeJobsTest;
import com.jalridor.hmsh.setup.SelectCityActivity;
import com.jalridor.hmsh.setup.SelectDateActivity;
import com.jalridor.hmsh.setup.SelectSexActivity;
import com.jalridor.hmsh.setup.SetupFragment;
import com.jalridor.hmsh.widget.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/** Taps the row of host's profile list, and returns the request it started for a result. */
	static Intent tap(Activity host, int row) {
		// The row is found by its label text, and the editor it opens is returned as a for-result
		// request.
		tapRow(host, (ListView) host.findViewById(R.id.listView_personinfo), host.getString(row));
		return shadowOf(host).getNextStartedActivityForResult().intent;
	}

	/** Hands what the finished screen set back to host, as Android does. */
	static void handBack(Activity host, Intent request, Activity done) {
		// A result is delivered only from a screen that has finished, just as Android delivers
		// one.
		assertTrue(done.isFinishing());
		shadowOf(host).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	static void save(Activity editor) {
		// The save control lives in the action bar's custom view, not in the content layout.
		editor.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
	}

	/** The wheel picker that screen opened, its wheel turned by items and confirmed. */
	static void pick(Activity screen, Class<? extends Activity> type, int wheel, int items) {
		// The picker is the next screen that the editor started for a result.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity picker = open(request, type);
		turn((WheelView) picker.findViewById(wheel), items);
		picker.findViewById(R.id.submit).performClick();
		handBack(screen, request, picker);
	}

	/** Drags the wheel up (items > 0) or down a little at a time until it has turned by items. */
	static void turn(WheelView wheel, int items) {
		// The wheel is measured first so that it has a size before it handles touches.
		wheel.measure(0, 0);
		// The drag starts low at y 5000 so there is room to move in both directions. For items of
		// -20, the target is the current index minus 20.
		int target = wheel.getCurrentItem() + items, y = 5000;
		long t = SystemClock.uptimeMillis(), down = t;
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Each move shifts the finger by 2 pixels and advances the event time by 100 ms, and the
		// loop stops at the target or after 100000 steps.
		for (int i = 0; i < 100000 && wheel.getCurrentItem() != target; i++) {
			y += items > 0 ? -2 : 2;
			wheel.dispatchTouchEvent(MotionEvent.obtain(down, t += 100, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
		// The final index is checked, so a drag that overshoots or stalls fails here.
		assertEquals(target, wheel.getCurrentItem());
	}

	static void savedToast() {
		// After the success toast is seen, the toasts are reset, so the next wait cannot match a
		// stale toast.
		TestSupport.waitFor("修改成功！", () -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	private static BasicInfoActivity personalData(User u) {
		SetupFragment me = openMe(u);
		ListView list = (ListView) me.getView().findViewById(R.id.listView_personinfo);
		return open(tapRow(me.getActivity(), list, me.getString(R.string.Personal_data)), BasicInfoActivity.class);
	}

	/** Sets the date of birth to years from today through the date wheels; returns what the row shows. */
	private static String dateOfBirth(BasicInfoActivity info, int years) {
		// The year wheel is turned by years, so -20 is twenty years back and 1 is next year.
		Intent request = tap(info, R.string.Date_of_Birth);
		EditDobActivity dob = open(request, EditDobActivity.class);
		pick(dob, SelectDateActivity.class, R.id.year, years);
		// The date is read before saving, because the editor closes on save.
		String picked = text(dob, R.id.textView_dob);
		save(dob);
		handBack(info, request, dob);
		return picked;
	}

	@Test
	public void personalDataSexDateOfBirthAndName() {
		User u = TestSupport.newUser("13600004001", "secret1");
		BasicInfoActivity info = personalData(u);

		Intent request = tap(info, R.string.Sex);
		EditSexActivity sex = open(request, EditSexActivity.class);
		pick(sex, SelectSexActivity.class, R.id.sex, 1);
		assertEquals(info.getString(R.string.Female), text(sex, R.id.textView_sex));
		save(sex);
		handBack(info, request, sex);
		savedToast();
		// Picking the second sex entry stores "F" for Female on the server.
		assertEquals("F", u.gender);
		// The host's Sex row shows the new value after the handback.
		View row = MeJobsTest.row((ListView) info.findViewById(R.id.listView_personinfo), info.getString(R.string.Sex));
		assertEquals(info.getString(R.string.Female), ((TextView) row.findViewById(R.id.person_info_item_sub)).getText().toString());

		String picked = dateOfBirth(info, -20);
		savedToast();
		// The first four characters of the shown date are the chosen year, and the stored dob
		// equals the whole shown text.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 20 + "", picked.substring(0, 4));
		assertEquals(picked, u.dob);

		request = tap(info, R.string.Name);
		EnterTextActivity name = open(request, EnterTextActivity.class);
		type(name, R.id.editText_enter, "zhang4001");
		save(name);
		handBack(info, request, name);
		savedToast();
		assertEquals("zhang4001", u.username);
		// A name change also reaches the session store under USERNAME.
		assertEquals("zhang4001", new SessionManager(info).getUserDetails().get("USERNAME"));
	}

	@Test
	public void personalDataMayCloseBeforeItsAnswers() {
		User u = TestSupport.newUser("13600004011", "secret11");
		// The intent is kept so that the same screen can be rebuilt twice.
		Intent intent = personalData(u).getIntent();
		// This screen is created and destroyed before its server answers arrive.
		Robolectric.buildActivity(BasicInfoActivity.class, intent).create().destroy();
		((TestApplication) RuntimeEnvironment.getApplication()).afterTest(null); // the profile comes after the close

		// A fresh screen is brought up in full for the name edit.
		ActivityController<BasicInfoActivity> screen = Robolectric.buildActivity(BasicInfoActivity.class, intent).setup();
		BasicInfoActivity info = screen.get();
		Intent request = tap(info, R.string.Name);
		EnterTextActivity name = open(request, EnterTextActivity.class);
		type(name, R.id.editText_enter, "li4011");
		save(name);
		handBack(info, request, name);
		// The screen is torn down right after the handback, before the save has been answered.
		screen.pause().stop().destroy();
		((TestApplication) RuntimeEnvironment.getApplication()).afterTest(null); // the save's answer too
		// The name still reaches both the server and the session, so the save does not depend on
		// the screen staying open.
		assertEquals("li4011", u.username);
		assertEquals("li4011", new SessionManager(info).getUserDetails().get("USERNAME"));
	}

	@Test
	public void aDateOfBirthInTheFutureIsRefused() {
		User u = TestSupport.newUser("13600004002", "secret1");
		BasicInfoActivity info = personalData(u);
		dateOfBirth(info, 1);
		// A date one year ahead is refused with a toast.
		assertEquals(info.getString(R.string.birthday_should_less_today), ShadowToast.getTextOfLatestToast());
		// The refused date never reaches the server, so dob stays empty.
		assertEquals("", u.dob);
	}

	@Test
	public void personalDataHobbyTags() {
		User u = TestSupport.newUser("13600004003", "secret1");
		BasicInfoActivity info = personalData(u);
		ViewGroup[] found = new ViewGroup[1];
		// The tag layout fills in after loading, so the test polls until it exists and has
		// children.
		TestSupport.waitFor("the tags", () -> (found[0] = (ViewGroup) info.findViewById(R.id.flowLayout)) != null
				&& found[0].getChildCount() > 0);
		ViewGroup chips = found[0];
		// The last chip is the one that opens the tag editor. After the new tag is added there are
		// two chips, with the new tag first.
		chips.getChildAt(chips.getChildCount() - 1).findViewById(R.id.tag_button).performClick();
		// The tag editor is started without a result, so there is no handback.
		EditTagActivity tags = open(shadowOf(info).getNextStartedActivity(), EditTagActivity.class);
		type(tags, R.id.editText_tag, "hiking");
		tags.findViewById(R.id.button_addTag).performClick();
		save(tags);
		TestSupport.waitFor("the chips", () -> chips.getChildCount() == 2);
		assertEquals("hiking", ((TextView) chips.getChildAt(0).findViewById(R.id.tag_button)).getText().toString());
		// The newest tag in the stub store carries the typed caption.
		assertEquals("hiking", TestSupport.server().store.tags.get(TestSupport.server().store.tags.size() - 1).keywordcaption);
	}

	private static UserSetupActivity publicProfile(SetupFragment me) {
		// The public profile is opened from the Me header, not from the list.
		me.getView().findViewById(R.id.ll_userSetup).performClick();
		return open(shadowOf(me.getActivity()).getNextStartedActivity(), UserSetupActivity.class);
	}

	/** Types text into the line editor that row opens, saves, and waits for the server's answer. */
	private static void enterText(UserSetupActivity setup, int row, String text) {
		Intent request = tap(setup, row);
		EnterTextActivity editor = open(request, EnterTextActivity.class);
		type(editor, R.id.editText_enter, text);
		save(editor);
		handBack(setup, request, editor);
	}

	@Test
	public void publicProfileNicknameIdRegionAndSignature() {
		User u = TestSupport.newUser("13600004005", "secret1");
		SetupFragment me = openMe(u);
		UserSetupActivity setup = publicProfile(me);
		ListView list = (ListView) setup.findViewById(R.id.listView_personinfo);
		TestSupport.waitFor("the rows", () -> list.getAdapter() != null);

		// The nickname is stored as publishedname and also shown in the Me header, and both are
		// checked by waits because the answers arrive later.
		enterText(setup, R.string.Nickname, "Little Wang");
		TestSupport.waitFor("the nickname", () -> "Little Wang".equals(u.publishedname));
		TestSupport.waitFor("the Me header", () -> "Little Wang".equals(text(me.getActivity(), R.id.textView_name)));
		enterText(setup, R.string.Signature, "Hello there");
		// The signature is stored as statusmessage.
		TestSupport.waitFor("the signature", () -> "Hello there".equals(u.statusmessage));
		enterText(setup, R.string.ID, "wang4005");
		// The ID row edits the user's username.
		TestSupport.waitFor("the ID", () -> "wang4005".equals(u.username));

		Intent request = tap(setup, R.string.Regions);
		EditCityActivity city = open(request, EditCityActivity.class);
		// The province wheel is turned by one item, and whatever region the editor then shows is
		// what must be stored.
		pick(city, SelectCityActivity.class, R.id.province, 1);
		String region = text(city, R.id.textView_city);
		save(city);
		handBack(setup, request, city);
		TestSupport.waitFor("the region", () -> region.equals(u.livinglocname));
	}

	@Test
	public void avatarFromTheGalleryIsUploaded() throws Exception {
		User u = TestSupport.newUser("13600004006", "secret1");
		UserSetupActivity setup = publicProfile(openMe(u));
		Intent request = tap(setup, R.string.Head);
		UserSetupPhotoActivity photo = open(request, UserSetupPhotoActivity.class);
		// The local-photo button starts a gallery pick with ACTION_GET_CONTENT.
		photo.findViewById(R.id.button_localtion_photo).performClick();
		Intent gallery = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = MeJobsTest.jpeg(new File(photo.getCacheDir(), "picked.jpg"));
		// The picked JPEG is handed over as a file Uri.
		shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The photo screen finishes once the upload is done.
		TestSupport.waitFor("the upload", photo::isFinishing);
		handBack(setup, request, photo);
		// After the upload, the user's pictureId is no longer "0".
		assertNotEquals("0", u.pictureId);
		assertEquals(shadowOf(photo).getResultIntent().getStringExtra("newUrl"),
				new SessionManager(setup).getUserDetails().get("ICON"));
		// The icon URL saved in the session carries the new picture id as its id parameter.
		assertTrue(new SessionManager(setup).getUserDetails().get("ICON").contains("id=" + u.pictureId + "&"));
	}
}
