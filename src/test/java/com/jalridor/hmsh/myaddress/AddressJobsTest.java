/*
 * Walks the address flows reached from personal data: editing and saving the address form,
 * choosing a region on the wheel picker, pinning and searching a place on the map, sharing and
 * viewing a chat location, and the form's field checks. Screens are built by hand with Robolectric
 * from the intents that each click starts, and results are handed back with receiveResult, so a
 * test plays both the caller and the callee. The helpers settle and quiet advance the main
 * looper's clock while polling, because the wheels, the map and the requests post delayed work.
 * Outcomes are checked on returned intents, toasts, and the stub server's stored addresses and
 * user.
 */
package com.jalridor.hmsh.myaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SendMapActivity;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.personinfo.BasicInfoActivity;
import com.jalridor.hmsh.personinfo.PersonInfoBasicAdapter;
import com.jalridor.hmsh.setup.SetupFragment;
import com.jalridor.hmsh.widget.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.RegionApi;
import stubserver.Store;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

	/**
	 * Runs before each test. Static fields survive between tests in the same process, so a
	 * leftover id from one test's user must not reach the next test's form.
	 */
	@Before
	public void freshProcess() {
		// the address ids the personal-data screen keeps for the process
		BasicInfoActivity.geoloc_id = null;
		BasicInfoActivity.geoloc_uuid = null;
	}

	/** Runs the main looper, its clock going on, until the condition holds. */
	public static void settle(String what, Callable<Boolean> condition) {
		TestSupport.waitFor(what, () -> {
			// Each poll moves the looper's clock on by 100 ms, so delayed posts such as timers and
			// scroll steps also fire; a plain idle would run only what is already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	/** Waits until the app has no request in flight and the main looper has run what they posted. */
	public static void quiet() {
		// Quiet means the main looper is idle and no live thread's name starts with Retrofit-,
		// apart from one named exactly Retrofit-Idle.
		settle("the requests", () -> shadowOf(Looper.getMainLooper()).isIdle() && Thread.getAllStackTraces().keySet()
				.stream().noneMatch(t -> t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle")));
	}

	/** Clicks the row named name of a person-info list once it shows, and returns what that starts. */
	public static Intent clickRow(Activity from, View root, String name) {
		ListView list = (ListView) root.findViewById(R.id.listView_personinfo);
		// A one-element array lets the lambda below store the found row, because a captured local
		// must be effectively final.
		View[] row = new View[1];
		TestSupport.waitFor("row " + name, () -> {
			// Rows are built afresh from the adapter on each poll, and the loop also covers a list
			// whose adapter is not set yet.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View r = list.getAdapter().getView(i, null, list).findViewById(R.id.person_info_row);
				// Matches on the item name held in the row's tag, not on visible text; if several
				// rows match, the last one wins.
				if (r != null && name.equals(((PersonInfoBasicAdapter.MyObject) r.getTag()).item.itemName)) {
					row[0] = r;
				}
			}
			return row[0] != null;
		});
		row[0].performClick();
		// Returns the intent the click started on from, read from Robolectric's record of started
		// activities.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Signs in and opens "Personal data" from the Me tab. */
	public static BasicInfoActivity personalData(User u) {
		ChatNewActivity main = TestSupport.signIn(u);
		main.findViewById(R.id.ll_me).performClick();
		Fragment[] me = new Fragment[1];
		// Runs pending transactions first so a just-added fragment is listed, then takes a
		// SetupFragment only once its view exists.
		TestSupport.waitFor("the Me tab", () -> {
			main.getFragmentManager().executePendingTransactions();
			for (Fragment f : main.getFragmentManager().getFragments()) {
				me[0] = f instanceof SetupFragment && f.getView() != null ? f : me[0];
			}
			return me[0] != null;
		});
		Intent next = clickRow(main, me[0].getView(), main.getString(R.string.Personal_data));
		// Robolectric does not start the next screen by itself, so it is built from the clicked
		// row's intent.
		return Robolectric.buildActivity(BasicInfoActivity.class, next).setup().get();
	}

	/** Opens the address form from the My address row, once its address has loaded. */
	static MyCityActivity2 form(BasicInfoActivity info, Intent[] opened) {
		// opened[0] receives the intent that started the form, so a caller can later pass the
		// form's result back to info with receiveResult.
		opened[0] = clickRow(info, info.findViewById(android.R.id.content), info.getString(R.string.My_address));
		MyCityActivity2 form = Robolectric.buildActivity(MyCityActivity2.class, opened[0]).setup().get();
		View save = form.getActionBar().getCustomView().findViewById(R.id.title_linner);
		// The save action showing is taken as the sign that the address has loaded.
		TestSupport.waitFor("the address", () -> save.getVisibility() == View.VISIBLE);
		return form;
	}

	/** A saved address of u in the given country, province, city and district. */
	static RegionApi.Address savedAddress(User u, String... regionIds) {
		Store store = TestSupport.server().store;
		RegionApi.Address a = new RegionApi.Address();
		// Fresh id from the store's geoloc counter, with a random token as uuid.
		a.geoloc_id = String.valueOf(store.next("geoloc"));
		a.uuid = Store.token(8);
		a.userid = u.id_user;
		// Fills the four keys in order, so regionIds needs at least four entries or the loop
		// throws ArrayIndexOutOfBoundsException; extra entries are ignored.
		String[] keys = { "country_id", "province_id", "city_id", "district_id" };
		for (int i = 0; i < keys.length; i++) {
			a.fields.put(keys[i], regionIds[i]);
		}
		a.fields.put("street_name", "福华一路88号");
		store.part(RegionApi.AddressData.class).addresses.put(a.geoloc_id, a);
		// Links the user to the new address by both id and uuid.
		u.geoloc_id = a.geoloc_id;
		u.geoloc_uuid = a.uuid;
		return a;
	}

	/** Clicks the positive button of the dialog shown last. */
	public static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks, then idles the looper so the work the button posts runs before the caller checks
		// anything; a dialog must already have been shown.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a wheel of visible rows up by whole items (down for negative), as a finger does, and lets go. */
	public static void turn(WheelView wheel, int items, int visible) {
		settle("the wheel laid out", () -> wheel.getHeight() > 0);
		// One item's height is the wheel height divided by the visible rows. For example, a
		// 700-pixel wheel with 7 rows gives 100, so items=1 drags up 100 pixels and items=-1 drags
		// down 100.
		int h = wheel.getHeight() / visible, x = wheel.getWidth() / 2, y = wheel.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one down time t, with event times 400 and 800 ms later, so they
		// form a single gesture.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, y - items * h, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y - items * h, 0));
		// the wheel comes to rest on an item as the display draws its frames
		View root = wheel.getRootView();
		// Draws the root into an off-screen bitmap 60 times, 16 ms of clock apart, about a second
		// of frames during which the wheel's scroll runs on.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(canvas);
		}
	}

	private static Intent result(Activity picker, View save) {
		// Clicking save sets the picker's result, which is read straight afterwards without
		// waiting.
		save.performClick();
		return shadowOf(picker).getResultIntent();
	}

	private static String names(Intent r) {
		// Joins the three names with slashes as province/city/district; a missing extra shows as
		// null.
		return r.getStringExtra("province") + "/" + r.getStringExtra("city") + "/" + r.getStringExtra("district");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void editMyAddressFromPersonalData() {
		User u = TestSupport.newUser("13800007001", "secret1");
		BasicInfoActivity info = personalData(u);
		Intent[] opened = new Intent[1];
		MyCityActivity2 form = form(info, opened);
		((EditText) form.findViewById(R.id.editText_linkman)).setText("Li Lei");
		((EditText) form.findViewById(R.id.editText_phonenumber)).setText("13800007001");
		((EditText) form.findViewById(R.id.editText_zipcode)).setText("518000");
		((EditText) form.findViewById(R.id.edittext_particular_address)).setText("福中路1号");
		// The save action opens a confirmation dialog, which confirm accepts before the form can
		// finish.
		form.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
		confirm();
		settle("the save", () -> form.isFinishing());
		// The address is looked up by u.geoloc_id, so the save must have left the user linked to
		// it.
		RegionApi.Address a = TestSupport.server().store.part(RegionApi.AddressData.class).addresses.get(u.geoloc_id);
		assertEquals("Li Lei", a.fields.get("contact_name"));
		assertEquals("518000", a.fields.get("zip_code"));
		// Hands the form's result back to the personal-data screen as a return from the form
		// would, which updates the profile.
		shadowOf(info).receiveResult(opened[0], Activity.RESULT_OK, shadowOf(form).getResultIntent());
		// This toast is the signal that the profile update has finished.
		settle("the profile", () -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("福中路1号", u.livinglocname);
		assertEquals(a.uuid, u.geoloc_uuid);
	}

	@Test
	public void pickARegionOnTheWheels() {
		User u = TestSupport.newUser("13800007002", "secret1");
		// Seeds an address with region ids 1, 6, 77 and 711 for country, province, city and
		// district, so the form and picker open on a saved region.
		savedAddress(u, "1", "6", "77", "711");
		Intent[] opened = new Intent[1];
		MyCityActivity2 form = form(personalData(u), opened);
		// The area text joins the country, province, city and district names with no separator.
		assertEquals("中国广东深圳福田区", text(form, R.id.textView_area));
		form.findViewById(R.id.ll_area2).performClick();
		// The area row starts the picker for a result; its intent is kept so the result can be
		// passed back.
		Intent next = shadowOf(form).getNextStartedActivity();
		UpdateMyCityActivity picker = Robolectric.buildActivity(UpdateMyCityActivity.class, next).setup().get();
		View save = picker.getActionBar().getCustomView().findViewById(R.id.title_linner);
		settle("the regions", () -> save.getVisibility() == View.VISIBLE);
		WheelView district = (WheelView) picker.findViewById(R.id.id_district);
		// Index 1 of the district wheel is the seeded district.
		assertEquals("the saved district", 1, district.getCurrentItem());
		// Turns the district wheel up one item with seven rows visible; quiet then waits for any
		// request the turn starts.
		turn(district, 1, 7);
		quiet();
		assertEquals("广东/深圳/南山区", names(result(picker, save)));
		// Turns the province wheel down one item; the next district turn then acts on the wheels
		// for the new province.
		turn((WheelView) picker.findViewById(R.id.id_province), -1, 7);
		quiet();
		turn(district, 1, 7);
		quiet();
		Intent r = result(picker, save);
		// Checks names and ids in one string, the ids as they come in the provinceId, cityId and
		// districtId extras.
		assertEquals("上海/上海/徐汇区 25 321 2704", names(r) + " " + r.getStringExtra("provinceId") + " "
				+ r.getStringExtra("cityId") + " " + r.getStringExtra("districtId"));
		shadowOf(form).receiveResult(next, Activity.RESULT_OK, r);
		assertEquals("中国上海上海徐汇区", text(form, R.id.textView_area));
		// A new region clears the street line.
		assertEquals("", text(form, R.id.edittext_particular_address));
	}

	/** Opens the map from the form's location row, once it lists the places around its centre. */
	static LocationActivity map(MyCityActivity2 form, Intent[] opened) {
		form.findViewById(R.id.ll_location).performClick();
		opened[0] = shadowOf(form).getNextStartedActivity();
		// The map screen is built from the started intent and returned only once its place list
		// shows.
		return places(Robolectric.buildActivity(LocationActivity.class, opened[0]).setup().get());
	}

	/** Waits until the map's place list shows. */
	static LocationActivity places(LocationActivity loc) {
		// Callers wait on this again after each drag or pick before reading rows.
		settle("the places", () -> loc.findViewById(R.id.search_listView).getVisibility() == View.VISIBLE);
		return loc;
	}

	/** Drags the map by (dx, dy) pixels, as a finger does. */
	static void drag(View map, int dx, int dy) {
		int x = map.getWidth() / 2, y = map.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Move and up both end at the offset, so the map moves by (dx, dy) and then stops; the
		// times are 300 and 600 ms after the down.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** The name shown in a row of a place list. */
	static String row(ListView list, int position, int id) {
		// Builds a fresh row view for position and reads the text of the view with the given id.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The titles of the first rows of a place list, after its header. */
	static String titles(ListView list, int rows) {
		// Starts at position 1 because position 0 is the header; rows=3 reads positions 1, 2 and
		// 3, separated by spaces.
		String s = row(list, 1, R.id.textView_title);
		for (int i = 2; i <= rows; i++) {
			s += " " + row(list, i, R.id.textView_title);
		}
		return s;
	}

	/** Taps the title bar's action of a screen. */
	static void action(Activity a) {
		a.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
	}

	@Test
	public void pinThePlaceOnTheMap() {
		Intent[] opened = new Intent[1], mapped = new Intent[1];
		MyCityActivity2 form = form(personalData(TestSupport.newUser("13800007003", "secret1")), opened);
		LocationActivity loc = map(form, mapped);
		ListView list = (ListView) loc.findViewById(R.id.search_listView);
		assertEquals("the current position, then each place under its name", loc.getString(R.string.gps_location)
				+ " 福华路茶餐厅 中心公园南门", titles(list, 3));
		// Drags left 60 and down 60 pixels, which moves the centre and reloads the places around
		// it.
		drag(loc.findViewById(R.id.mapView), -60, 60);
		places(loc);
		assertEquals("the places around the new centre", "益田健身中心 福田社区医院", titles(list, 2));
		// Position 2 is the second place after the header, the second of the two titles just
		// checked.
		list.performItemClick(null, 2, 2);
		places(loc);
		action(loc);
		confirm();
		Intent r = shadowOf(loc).getResultIntent();
		// The result carries the picked place as rmk, its area code, and the point as longitude
		// and latitude separated by a space.
		assertEquals("福田社区医院 440304 114.0592 22.5461", r.getStringExtra("rmk") + " " + r.getStringExtra("adCode")
				+ " " + r.getStringExtra("xy"));
		shadowOf(form).receiveResult(mapped[0], Activity.RESULT_OK, r);
		// The area text is filled after a request, so it is awaited rather than read at once.
		settle("the area", () -> text(form, R.id.textView_area).length() > 0);
		assertEquals("中国广东深圳福田区", text(form, R.id.textView_area));
		assertEquals("福中一路12号", text(form, R.id.edittext_particular_address));
		assertEquals("福田社区医院", text(form, R.id.edittext_remark));
	}

	@Test
	public void aMoveAfterAPickSavesTheMapCentre() {
		Intent[] opened = new Intent[1], mapped = new Intent[1];
		LocationActivity loc = map(form(personalData(TestSupport.newUser("13800007005", "secret1")), opened), mapped);
		ListView list = (ListView) loc.findViewById(R.id.search_listView);
		// Two picks in a row, at positions 1 and 3 after the header.
		for (int picked : new int[] { 1, 3 }) { // the current position, then 中心公园南门
			list.performItemClick(null, picked, picked);
			places(loc);
		}
		// Moving the map after a pick drops the pick: the result below has an empty rmk and the
		// map centre as its point.
		drag(loc.findViewById(R.id.mapView), 0, -60); // along one axis
		places(loc);
		assertEquals("the places around the new centre", "中心城购物广场 福华路茶餐厅", titles(list, 2));
		action(loc);
		confirm();
		Intent r = shadowOf(loc).getResultIntent();
		assertEquals("no pick", "", r.getStringExtra("rmk"));
		assertPoint(114.0562, 22.5400, r.getStringExtra("xy"));
	}

	@Test
	public void searchAPlace() {
		Intent[] opened = new Intent[1], mapped = new Intent[1];
		LocationActivity loc = map(form(personalData(TestSupport.newUser("13800007004", "secret1")), opened), mapped);
		// The search row starts the search screen for a result; the intent is kept so that result
		// can be fed back.
		loc.findViewById(R.id.ll_search).performClick();
		Intent next = shadowOf(loc).getNextStartedActivity();
		SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, next).setup().get();
		((EditText) search.findViewById(R.id.search_content)).setText("海岸城");
		ListView found = (ListView) search.findViewById(R.id.search_listView);
		// The adapter is filled after the typed text's request returns, so the wait covers both a
		// missing adapter and a count other than one.
		settle("the places found", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		assertEquals("海岸城购物中心", row(found, 0, R.id.name_textView));
		assertEquals("广东省深圳市南山区文心五路33号", row(found, 0, R.id.district_textView));
		found.performItemClick(null, 0, 0);
		// Passes the search screen's pick back to the map, which is then expected to list the
		// places there.
		shadowOf(loc).receiveResult(next, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		ListView list = (ListView) loc.findViewById(R.id.search_listView);
		// Four rows: the header and three places.
		settle("the places there", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 4);
		assertEquals("后海海鲜酒家", row(list, 2, R.id.textView_title));
		action(loc);
		confirm();
		Intent r = shadowOf(loc).getResultIntent();
		assertEquals("440305 文心五路33号", r.getStringExtra("adCode") + " " + r.getStringExtra("address"));
		assertPoint(113.936, 22.517, r.getStringExtra("xy"));
	}

	@Test
	public void shareALocationIntoAChat() throws Exception {
		// the chat's location button starts SendMapActivity for a result
		Intent chat = new Intent(RuntimeEnvironment.getApplication(), SendMapActivity.class);
		// The screen built is a SendMapActivity, passed to places as a LocationActivity, so it has
		// the same place list.
		LocationActivity loc = places(Robolectric.buildActivity(SendMapActivity.class, chat).setup().get());
		assertEquals(loc.getString(R.string.send), ((TextView) loc.getActionBar().getCustomView()
				.findViewById(R.id.textView_title11)).getText().toString());
		drag(loc.findViewById(R.id.mapView), 40, 40);
		places(loc);
		action(loc);
		// Finishing is the signal that the result, including the saved picture's path, is set.
		settle("the map's picture", () -> loc.isFinishing());
		SendEntity sent = (SendEntity) shadowOf(loc).getResultIntent().getSerializableExtra("sendEntity");
		assertEquals("广东省深圳市福田区福中二路5号", sent.getAddress());
		assertPoint(114.0545, 22.5463, sent.getXy());
		assertEquals(14f, sent.getZoom(), 0);
		byte[] jpeg = Files.readAllBytes(new File(sent.getImg_location()).toPath());
		// The first two bytes read big-endian must equal 0xFFD8, the JPEG start-of-image marker;
		// masking with 0xFF stops Java's signed bytes from sign-extending.
		assertEquals("a JPEG", 0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
	}

	@Test
	public void viewALocationFromAChat() {
		// as a chat's map message opens it
		Intent msg = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class);
		// The chatmap extra opens the screen for viewing: the title action and the search row are
		// checked to be hidden.
		msg.putExtra("chatmap", "chatmap");
		msg.putExtra("xy", "114.0545 22.5470");
		msg.putExtra("zoom", "16.0");
		msg.putExtra("address", "福中二路5号");
		LocationActivity loc = places(Robolectric.buildActivity(LocationActivity.class, msg).setup().get());
		assertEquals(View.GONE, loc.getActionBar().getCustomView().findViewById(R.id.title_linner).getVisibility());
		assertEquals(View.GONE, loc.findViewById(R.id.ll_search).getVisibility());
		ListView list = (ListView) loc.findViewById(R.id.search_listView);
		assertEquals(loc.getString(R.string.saved_location), row(list, 1, R.id.textView_title));
		assertEquals("福中二路5号", row(list, 1, R.id.textView_title2));
		View map = loc.findViewById(R.id.mapView);
		long t = SystemClock.uptimeMillis();
		// A tap 4 pixels above the centre, at the pin, shows the saved place's toast.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2 - 4, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2 - 4, 0));
		assertEquals("the saved pin", loc.getString(R.string.saved_location) + ":福中二路5号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFormRefusesMalformedFields() {
		MyCityActivity2 form = form(personalData(TestSupport.newUser("13800007008", "secret1")), new Intent[1]);
		// Each case has one malformed field and leaves the others empty; toasts[i] is the message
		// expected for cases[i].
		String[][] cases = { { "123-4", "", "" }, { "", "5180", "" }, { "", "", "li@lei" } };
		int[] toasts = { R.string.phone_format_wrong, R.string.post_format_wrong, R.string.email_format_wrong };
		for (int i = 0; i < cases.length; i++) {
			((EditText) form.findViewById(R.id.editText_phonenumber)).setText(cases[i][0]);
			((EditText) form.findViewById(R.id.editText_zipcode)).setText(cases[i][1]);
			((EditText) form.findViewById(R.id.editText_email)).setText(cases[i][2]);
			action(form);
			confirm();
			// The refusal toast is read after the dialog has been accepted.
			assertEquals(form.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		// from the cart, a delivery address needs a contact
		Intent cart = new Intent(form, MyCityActivity2.class).putExtra("geoloc_id", "0").putExtra("geoloc_uuid", "0")
				.putExtra("activityName", "CartListWebActivity");
		// The cart entry passes ids 0 and the activityName extra, and a save without a contact
		// name is then expected to be refused.
		MyCityActivity2 delivery = Robolectric.buildActivity(MyCityActivity2.class, cart).setup().get();
		View save = delivery.getActionBar().getCustomView().findViewById(R.id.title_linner);
		TestSupport.waitFor("the address", () -> save.getVisibility() == View.VISIBLE);
		((EditText) delivery.findViewById(R.id.editText_phonenumber)).setText("13800007008");
		save.performClick();
		confirm();
		assertEquals(form.getString(R.string.linkman_not_null), ShadowToast.getTextOfLatestToast());
		// No stored address has the typed phone under m_number, so the refused save stored
		// nothing.
		assertTrue(TestSupport.server().store.part(RegionApi.AddressData.class).addresses.values().stream()
				.noneMatch(a -> "13800007008".equals(a.fields.get("m_number"))));
	}

	/** A point "longitude latitude" within a few metres of the one given. */
	private static void assertPoint(double longitude, double latitude, String xy) {
		String[] p = xy.split(" ");
		// Allows 1e-4 degrees on each coordinate; a string without a space makes p[1] throw
		// ArrayIndexOutOfBoundsException.
		assertEquals(longitude, Double.parseDouble(p[0]), 1e-4);
		assertEquals(latitude, Double.parseDouble(p[1]), 1e-4);
	}

}
