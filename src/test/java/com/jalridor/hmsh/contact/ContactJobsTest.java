/*
 * Drives the contacts screens end to end against the stub server, with a fake address book
 * standing in for the device contacts provider. The first test seeds a two-way friendship and two
 * address-book rows, then waits for MobileContactReceiver to finish before opening the list. It
 * checks the contact list, its search popup, the phone-contacts screen and a second load that
 * picks up a newly added contact. Static state is shared with the app: PhoneBook.ROWS,
 * MobileContactReceiver.contact_finishFlag and changedMobileContacts, which the test resets before
 * use or clears at its end. The second test checks sortList's ordering and its alphaIndex on its
 * own.
 */
package com.jalridor.hmsh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.PeopleJobsTest;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.bodyinfo.BodyInfoActivity;
import com.jalridor.hmsh.contact.next.ContactNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ChatApi;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	/** The phone's address book, as the contacts provider of the host answers it. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Static, so it is shared by every provider instance and outlives a single test; the test
		 * clears it before adding rows.
		 */
		static final List<Object[]> ROWS = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// URI, selection, arguments and sort order are all ignored: every query returns all
			// ROWS in insertion order. MatrixCursor.addRow throws if a row's length differs from
			// the projection's column count, so each row must hold exactly as many values as the
			// app's query asks for.
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] row : ROWS) {
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Adds one address-book row of id, display name, MIME type, data and a trailing long of 1000;
	 * the test passes Phone.CONTENT_ITEM_TYPE with a phone number as the data.
	 */
	private static void phoneContact(String id, String name, String mime, String data) {
		PhoneBook.ROWS.add(new Object[] { id, name, mime, data, 1000L });
	}

	@Test
	public void contactsShowFriendsAndPhoneContactsThatUseTheAppAndOpenTheirChat() throws Exception {
		User me = TestSupport.newUser("13900000101", "pw101");
		User friend = TestSupport.newUser("13900000102", "pw102");
		User known = TestSupport.newUser("13900000103", "pw103");
		friend.publishedname = "王波";
		known.publishedname = "Carol";
		stubserver.FriendsApi.Data data = TestSupport.server().store.part(stubserver.FriendsApi.Data.class);
		// The friendship is stored in both directions, once under each user's id.
		data.friends.computeIfAbsent(me.id_user, k -> new ArrayList<String>()).add(friend.id_user);
		data.friends.computeIfAbsent(friend.id_user, k -> new ArrayList<String>()).add(me.id_user);
		// ROWS is static, so rows from an earlier test would otherwise still be answered.
		PhoneBook.ROWS.clear();
		// The digits of this number end with the known user's mobile, so this row is expected to
		// surface as that user; the next row's number matches no user and must not appear.
		phoneContact("7", "Carol at work", Phone.CONTENT_ITEM_TYPE, "+86 139 0000 0103");
		phoneContact("8", "Nobody", Phone.CONTENT_ITEM_TYPE, "010 5555 1234");
		// The provider is registered before the shell opens, so the receiver's first read of the
		// address book already sees these rows.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// Reset to "0" so the wait below only ends once the receiver has finished a fresh run and
		// set "1".
		MobileContactReceiver.contact_finishFlag = "0";
		PeopleJobsTest.forgetCachedPeople();

		ChatNewActivity shell = PeopleJobsTest.chatTab(me);
		TestSupport.waitFor("the phone contacts", () -> "1".equals(MobileContactReceiver.contact_finishFlag));
		shell.findViewById(R.id.contact_linear).performClick();
		final ContactListActivity contacts = PeopleJobsTest.open(shell, ContactListActivity.class);
		final ListView list = (ListView) contacts.findViewById(R.id.listview);
		// Positions 0 to 3 of the adapter are not contact rows (contactNames skips them), so a
		// count above four means at least one contact has loaded.
		TestSupport.waitFor("the contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
		assertEquals(Arrays.asList("Carol", "王波"), contactNames(list));
		// Position 4 is the first contact row; for the known user its mobile-name field ends with
		// the name from the address book.
		View carol = list.getAdapter().getView(4, null, list);
		assertTrue(((TextView) carol.findViewById(R.id.name_mobile)).getText().toString().endsWith("Carol at work"));

		contacts.getActionBar().getCustomView().findViewById(R.id.textView_search).performClick();
		// Advancing the main looper lets work posted by the click run before the popup is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		View search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) search.findViewById(R.id.popup_window_et_search)).setText("wang");
		ListView found = (ListView) search.findViewById(R.id.popup_window_lv);
		// The typed query leaves four rows, and the row at position 3 is the friend, whose chat
		// opens with the contact doc id the stub server holds for this pair.
		assertEquals(4, found.getAdapter().getCount());
		found.performItemClick(null, 3, 3);
		Intent chat = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ChatApi.contactDoc(TestSupport.server().store, me.id_user, friend.id_user, false).docId,
				chat.getStringExtra("to"));
		assertEquals("王波", chat.getStringExtra("actionbar_name"));
		search.findViewById(R.id.popup_window_tv_cancel).performClick();
		// Cancelling the search brings the title bar back.
		assertEquals(View.VISIBLE, contacts.getActionBar().getCustomView().findViewById(R.id.title_bar_layout).getVisibility());

		// Position 2 of the list opens the phone-contacts screen.
		list.performItemClick(null, 2, 2);
		MobileContactActivity phone = PeopleJobsTest.open(contacts, MobileContactActivity.class);
		final ListView people = (ListView) phone.findViewById(R.id.listView_mobile);
		// Of the two address-book rows, only the one whose number belongs to a registered user is
		// listed.
		TestSupport.waitFor("the phone contacts who use the app", () -> people.getAdapter().getCount() == 1);
		View row = people.getAdapter().getView(0, null, people);
		assertEquals("Carol at work", ((TextView) row.findViewById(R.id.vip_friend_item_name)).getText().toString());
		row.findViewById(R.id.add_button_icon).performClick();
		Intent profile = shadowOf(phone).getNextStartedActivity();
		assertEquals(BodyInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(known.id_user, profile.getStringExtra("id_user"));

		// Second round: a new registered user and a matching address-book row are added, and the
		// flag is reset so a fresh receiver run is awaited in a newly opened shell.
		TestSupport.newUser("13900000104", "pw104").publishedname = "Dan";
		PhoneBook.ROWS.add(new Object[] { "9", "Dan", Phone.CONTENT_ITEM_TYPE, "139 0000 0104", 2000L });
		MobileContactReceiver.contact_finishFlag = "0";
		ChatNewActivity next = TestSupport.openShell(new Intent(RuntimeEnvironment.getApplication(), ChatNewActivity.class));
		TestSupport.waitFor("the phone contacts", () -> "1".equals(MobileContactReceiver.contact_finishFlag));
		// The fresh shell is switched to the message tab before its contact_linear view is looked
		// up.
		next.findViewById(R.id.ll_msg).performClick();
		TestSupport.waitFor("the chat tab", () -> next.findViewById(R.id.contact_linear) != null);
		next.findViewById(R.id.contact_linear).performClick();
		final ListView later = (ListView) PeopleJobsTest.open(next, ContactListActivity.class).findViewById(R.id.listview);
		// More than six rows means the four leading rows plus all three contacts.
		TestSupport.waitFor("the contacts", () -> later.getAdapter() != null && later.getAdapter().getCount() > 6);
		assertEquals(Arrays.asList("Carol", "Dan", "王波"), contactNames(later));
		assertEquals(3, com.jalridor.hmsh.chatnew.db.DataBaseHelper.getDatabaseHelper(next).getStudentDao1().countOf());
		// The static set is cleared so changes seen here do not carry into later tests.
		MobileContactReceiver.changedMobileContacts.clear();
	}

	/**
	 * Reads the name of each row from position 4 to the end, skipping the leading rows.
	 */
	private static List<String> contactNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 4; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.vip_friend_item_name)).getText().toString());
		}
		return names;
	}

	private static ContactNew contact(String name) {
		ContactNew c = new ContactNew();
		c.setUsername(name);
		return c;
	}

	@Test
	public void contactsAreSortedAndIndexedByTheirPinyinInitial() {
		// The activity is built but not set up, so sortList and alphaIndex are used without
		// onCreate having run.
		ContactListActivity screen = Robolectric.buildActivity(ContactListActivity.class).get();
		List<ContactNew> sorted = screen.sortList(new ArrayList<ContactNew>(Arrays.asList(contact("张三"), contact("Bob"),
				contact("李四"), contact("alice"), contact("白云"))));
		List<String> initials = new ArrayList<String>();
		for (ContactNew c : sorted) {
			initials.add(util.getPinYinHeadChar(c.getUsername()).substring(0, 1).toUpperCase());
		}
		assertEquals(Arrays.asList("A", "B", "B", "L", "Z"), initials);
		assertEquals(Integer.valueOf(0), screen.alphaIndex.get("A"));
		assertEquals(Integer.valueOf(1), screen.alphaIndex.get("B"));
		assertEquals(Integer.valueOf(3), screen.alphaIndex.get("L"));
		assertEquals(Integer.valueOf(4), screen.alphaIndex.get("Z"));
	}
}
