/*
 * Exercises friend search, profiles, friend requests and chat threads between two or more users of
 * the stub server in one app process. Helpers switch the signed-in user after logging out and
 * emptying the local contact and friends tables. They follow each started Intent by building the
 * activity it names, and they stand in for the other user by editing the server's friends data or
 * calling its REST scripts directly. Tests chain these: chatTab signs in, profileFromSearch walks
 * the add-friend flow, and then the test clicks rows of the profile's list.
 */
package com.jalridor.hmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.hmsh.addfriend.AddFriendResultActivity;
import com.jalridor.hmsh.bodyinfo.BodyInfoActivity;
import com.jalridor.hmsh.bodyinfo.FriendVerifyActivity;
import com.jalridor.hmsh.contact.ContactListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.ChatApi;
import stubserver.FriendsApi;
import stubserver.Store;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

	/**
	 * Consumes the next Intent the given activity started, asserts that it targets the expected
	 * class and builds that activity from it. If nothing was started, next is null and the
	 * getComponent call throws, so each call must follow the click that started the screen.
	 */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Logs out an earlier user and forgets what they left in the app's caches, as logging out does. */
	public static void forgetCachedPeople() {
		// The cached contacts and friends tables are emptied even when nobody is signed in, so the
		// next user never sees rows stored for someone else. A SQL failure is rethrown as an
		// AssertionError so the test fails.
		try {
			android.content.Context app = RuntimeEnvironment.getApplication();
			if (new SessionManager(app).isUserLoggedIn()) {
				new SessionManager(app).logoutUser();
				// logoutUser starts an activity from the application context; draining it here
				// keeps a later getNextStartedActivity from picking it up.
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the login screen
			}
			com.j256.ormlite.table.TableUtils.clearTable(com.jalridor.hmsh.contact.next.ContactNewDatabaseHelper
					.getDatabaseHelper(app).getConnectionSource(), com.jalridor.hmsh.contact.next.ContactNew.class);
			com.j256.ormlite.table.TableUtils.clearTable(com.jalridor.hmsh.chatnew.db.DataBaseHelper
					.getDatabaseHelper(app).getConnectionSource(), com.jalridor.hmsh.chatnew.db.FriendsListInfo.class);
		} catch (java.sql.SQLException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Every switch of user clears the caches first. It then signs in and taps the messages tab,
	 * and it returns only once the contact entry exists, because the people flows click that entry
	 * next.
	 */
	public static ChatNewActivity chatTab(User u) {
		forgetCachedPeople();
		final ChatNewActivity shell = TestSupport.signIn(u);
		shell.findViewById(R.id.ll_msg).performClick();
		TestSupport.waitFor("the chat tab", () -> shell.findViewById(R.id.contact_linear) != null);
		return shell;
	}

	static FriendsApi.Data friends() {
		return TestSupport.server().store.part(FriendsApi.Data.class);
	}

	/**
	 * Adds each user to the other's list, creating an empty list on first use. Lists are not
	 * checked for the id, so befriending a pair twice without a delete in between stores it twice.
	 */
	public static void befriend(User a, User b) {
		friends().friends.computeIfAbsent(a.id_user, k -> new ArrayList<String>()).add(b.id_user);
		friends().friends.computeIfAbsent(b.id_user, k -> new ArrayList<String>()).add(a.id_user);
	}

	/** A view of the list's header or footer rows that holds id. */
	public static View row(ListView list, int id) {
		// Renders every adapter position fresh, with no recycled view, and returns the first view
		// found with the id. Null means no row holds the id, which tests use to see that a row has
		// gone.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** A view of the profile's rows. */
	static View row(BodyInfoActivity profile, int id) {
		return row((ListView) profile.findViewById(R.id.listView_bodyinfo), id);
	}

	/** Searches people from the chat tab's "Add friends" and opens the profile of the first found. */
	static BodyInfoActivity profileFromSearch(User me, String keyword) {
		ChatNewActivity shell = chatTab(me);
		shell.findViewById(R.id.addfriend_linear).performClick();
		// The add-friends button shows a popup menu; clicking its first item must open the people
		// search.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.lv_dialog);
		items.performItemClick(null, 0, 0);
		AddFriendActivity search = open(shell, AddFriendActivity.class);
		((EditText) search.findViewById(R.id.tv_search)).setText(keyword);
		search.findViewById(R.id.search_linner).performClick();
		AddFriendResultActivity results = open(search, AddFriendResultActivity.class);
		final ListView found = (ListView) results.findViewById(R.id.listView_searchresult);
		// Results load asynchronously. The first result is clicked through its rendered row view,
		// which must open that person's profile.
		TestSupport.waitFor("the people found", () -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
		found.getAdapter().getView(0, null, found).performClick();
		final BodyInfoActivity profile = open(results, BodyInfoActivity.class);
		final ListView info = (ListView) profile.findViewById(R.id.listView_bodyinfo);
		// Returns only after the profile's list has an adapter, so callers can click its rows at
		// once.
		TestSupport.waitFor("the profile", () -> info.getAdapter() != null);
		return profile;
	}

	@Test
	public void searchPeopleOpensTheProfileOfOneFound() {
		User me = TestSupport.newUser("13900000201", "pw201");
		User other = TestSupport.newUser("13900000202", "pw202");
		// The lowercase keyword "searchable" must find this name, and the profile header must show
		// the name in full.
		other.publishedname = "Dora Searchable";
		BodyInfoActivity profile = profileFromSearch(me, "searchable");
		assertEquals(other.id_user, profile.getIntent().getStringExtra("id_user"));
		assertEquals("Dora Searchable", ((TextView) row(profile, R.id.textView_head)).getText().toString());

		// A second profile is built from the same Intent and recreated, as on a rotation. After it
		// reloads, the container must hold exactly one child, so recreation must not stack a
		// second copy of the content.
		ActivityController<BodyInfoActivity> rotated = Robolectric.buildActivity(BodyInfoActivity.class, profile.getIntent()).setup();
		rotated.recreate();
		final ListView info = (ListView) rotated.get().findViewById(R.id.listView_bodyinfo);
		TestSupport.waitFor("the profile after a rotation", () -> info.getAdapter() != null);
		assertEquals(1, ((ViewGroup) rotated.get().findViewById(R.id.container)).getChildCount());
	}

	@Test
	public void aFriendsProfileSendsAMessageAndDeletesTheContact() {
		User me = TestSupport.newUser("13900000211", "pw211");
		User friend = TestSupport.newUser("13900000212", "pw212");
		friend.publishedname = "Eve Friendly";
		befriend(me, friend);
		BodyInfoActivity profile = profileFromSearch(me, "13900000212");
		row(profile, R.id.liner_sendmessage).performClick();
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		Store store = TestSupport.server().store;
		// The "to" extra must be the id of the conversation document the server keeps for this
		// pair of users.
		assertEquals(ChatApi.contactDoc(store, me.id_user, friend.id_user, false).docId, chat.getStringExtra("to"));
		assertEquals("Eve Friendly", chat.getStringExtra("actionbar_name"));

		// The sessions are copied and then cleared, so the server refuses the delete and the
		// profile stays with the friendship intact. Putting the sessions back lets the second
		// attempt succeed and finish the profile.
		java.util.Map<String, String> sessions = new java.util.HashMap<>(store.sessions);
		store.sessions.clear(); // the server refuses the delete
		row(profile, R.id.liner_delcontact).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.settingConfirmRelogin).performClick();
		TestSupport.waitFor("the delete refused", () -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!profile.isFinishing() && friends().friends.get(me.id_user).contains(friend.id_user));
		store.sessions.putAll(sessions);
		row(profile, R.id.liner_delcontact).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.settingConfirmRelogin).performClick();
		TestSupport.waitFor("the contact deleted", profile::isFinishing);
		assertTrue(friends().friends.get(me.id_user).isEmpty());

		// The pair is befriended again and a fresh profile starts a delete, but the screen is
		// destroyed before the answer comes. The reply must still be handled: the success toast
		// shows and the friendship is removed.
		befriend(me, friend);
		ActivityController<BodyInfoActivity> closed = Robolectric.buildActivity(BodyInfoActivity.class, profile.getIntent()).setup();
		ListView info = (ListView) closed.get().findViewById(R.id.listView_bodyinfo);
		TestSupport.waitFor("the profile again", () -> info.getAdapter() != null);
		row(closed.get(), R.id.liner_delcontact).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.settingConfirmRelogin).performClick();
		closed.pause().stop().destroy(); // Back before the answer
		((TestApplication) RuntimeEnvironment.getApplication()).afterTest(null);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(friends().friends.get(me.id_user).isEmpty());
	}

	@Test
	public void aFriendRequestWithANoteReachesTheOtherUser() {
		User me = TestSupport.newUser("13900000221", "pw221");
		User other = TestSupport.newUser("13900000222", "pw222");
		BodyInfoActivity profile = profileFromSearch(me, "13900000222");
		// Without a friendship the send-message row is hidden, and the request row must lead to
		// the verify screen.
		assertEquals(View.GONE, row(profile, R.id.liner_sendmessage).getVisibility());
		row(profile, R.id.liner_sendmsg).performClick();
		final FriendVerifyActivity verify = open(profile, FriendVerifyActivity.class);
		((EditText) verify.findViewById(R.id.tv_search)).setText("We met at the fair");
		// Removing the receiver from the server's users makes the request fail, and the form must
		// stay visible. Putting the user back lets the same title click succeed and finish the
		// screen.
		TestSupport.server().store.users.remove(other.id_user);
		verify.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
		TestSupport.waitFor("the request refused", () -> "好友请求发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, verify.findViewById(R.id.linner1ayout1).getVisibility());
		TestSupport.server().store.users.put(other.id_user, other);
		verify.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
		TestSupport.waitFor("the request sent", verify::isFinishing);
		assertEquals("Friend request sent", ShadowToast.getTextOfLatestToast());
		List<FriendsApi.Request> requests = friends().requests;
		// The newest request is the last one in the list, and it must carry both user ids and the
		// typed note.
		FriendsApi.Request sent = requests.get(requests.size() - 1);
		assertEquals(me.id_user, sent.from);
		assertEquals(other.id_user, sent.to);
		assertEquals("We met at the fair", sent.note);
	}

	@Test
	public void answeringAFriendRequestShowsTheRequesterItsAnswer() {
		User asker = TestSupport.newUser("13900000231", "pw231");
		User me = TestSupport.newUser("13900000232", "pw232");
		asker.publishedname = "Fay Asking";
		// The request is placed straight into the server's data, as the asker's app would leave
		// it. It takes a new doc id from the store's counter and the id of the pair's conversation
		// document.
		FriendsApi.Request r = new FriendsApi.Request();
		Store store = TestSupport.server().store;
		r.docId = String.valueOf(store.next("doc"));
		r.from = asker.id_user;
		r.to = me.id_user;
		r.note = "Hello from Fay";
		r.chatId = ChatApi.contactDoc(store, asker.id_user, me.id_user, true).docId;
		friends().requests.add(r);

		ChatNewActivity shell = chatTab(me);
		shell.findViewById(R.id.contact_linear).performClick();
		final ContactListActivity contacts = open(shell, ContactListActivity.class);
		final ListView list = (ListView) contacts.findViewById(R.id.listview);
		// The test waits for more than three rows, then clicks position 1, which must start the
		// friend-request screen.
		TestSupport.waitFor("the contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		list.performItemClick(null, 1, 1);
		// a rotation rebuilds the request list's fragment from the saved state
		final FriendsRequestActivity requests = Robolectric.buildActivity(FriendsRequestActivity.class,
				shadowOf(contacts).getNextStartedActivity()).setup().recreate().get();
		final ListView received = (ListView) requests.findViewById(R.id.listView);
		// The test waits until a row with an agree button appears. Agreeing must remove that
		// button and add the asker to my friends on the server.
		TestSupport.waitFor("the request", () -> received.getAdapter() != null && row(received, R.id.button_agree) != null);
		assertEquals("Fay Asking", ((TextView) row(received, R.id.textView_name)).getText().toString());
		assertEquals("Hello from Fay", ((TextView) row(received, R.id.textView_content)).getText().toString());
		row(received, R.id.button_agree).performClick();
		TestSupport.waitFor("the answer", () -> row(received, R.id.button_agree) == null);
		assertTrue(friends().friends.get(me.id_user).contains(asker.id_user));

		// After switching to the asker, which clears my cached data, the second segment of the
		// asker's request screen must show the applied label once the answer is in.
		ChatNewActivity askerShell = chatTab(asker);
		askerShell.findViewById(R.id.contact_linear).performClick();
		ContactListActivity askerContacts = open(askerShell, ContactListActivity.class);
		final ListView askerList = (ListView) askerContacts.findViewById(R.id.listview);
		TestSupport.waitFor("the contacts", () -> askerList.getAdapter() != null && askerList.getAdapter().getCount() > 3);
		askerList.performItemClick(null, 1, 1);
		FriendsRequestActivity mine = open(askerContacts, FriendsRequestActivity.class);
		final ListView sent = (ListView) mine.findViewById(R.id.listView);
		TestSupport.waitFor("the received tab", () -> !ShadowDialog.getLatestDialog().isShowing());
		((android.view.ViewGroup) mine.findViewById(R.id.segmentView)).getChildAt(1).performClick();
		TestSupport.waitFor("the answer", () -> row(sent, R.id.textView_apply) != null
				&& row(sent, R.id.textView_apply).getVisibility() == View.VISIBLE);
	}

	/** Another user calls a backend script with a JSON body, as their app does; answers its reply. */
	public static String call(User as, String script, String query, String json) {
		try {
			// Puts a new session token for the user straight into the store, so the request runs
			// as that user without a login. The session stays in the store afterwards.
			String sid = Store.token(8);
			TestSupport.server().store.sessions.put(sid, as.id_user);
			java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(TestSupport.server().domain()
					+ "/rest_api/" + script + "?session_id=" + sid + query).openConnection();
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// The body is written as UTF-8, and reading the input stream sends the request. An I/O
			// error, or any reply that lacks "isSuccess":true, fails the test, with the reply as
			// the message.
			http.getOutputStream().write(json.getBytes("UTF-8"));
			String reply = new String(http.getInputStream().readAllBytes(), "UTF-8");
			assertTrue(reply, reply.contains("\"isSuccess\":true"));
			return reply;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Another user writes text into a conversation. */
	public static void say(User from, String docId, String text) {
		// The text is placed into the JSON string without escaping, so it must not contain quotes
		// or backslashes.
		call(from, "addComment.php", "&docId=" + docId, "{\"crmk\":\"" + text + "\"}");
	}

	@Test
	public void aDocThreadShowsItsMessagesInOrder() {
		User me = TestSupport.newUser("13900000241", "pw241");
		User other = TestSupport.newUser("13900000242", "pw242");
		other.publishedname = "Jo";
		// The other user posts two messages before this user opens the thread, so the screen must
		// load both from the server in the order they were posted.
		String docId = ChatApi.contactDoc(TestSupport.server().store, me.id_user, other.id_user, true).docId;
		say(other, docId, "first");
		say(other, docId, "second");
		chatTab(me);
		// The thread opens directly on its doc id, and the htmlContent extra is the text the
		// header view must show.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocChatActivity.class);
		intent.putExtra(DocChatActivity.ARG_DOC_ID, docId);
		intent.putExtra("appName", "Chat");
		intent.putExtra("htmlContent", "Jo");
		DocChatActivity thread = Robolectric.buildActivity(DocChatActivity.class, intent).setup().get();
		final ListView list = (ListView) thread.findViewById(R.id.listView_chat);
		TestSupport.waitFor("the messages", () -> list.getAdapter().getCount() == 2);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			shown.add(((TextView) row.findViewById(R.id.chat_array_adapter_message)).getText().toString());
			assertTrue(((TextView) row.findViewById(R.id.chat_array_adapter_name)).getText().toString().startsWith("Jo "));
		}
		assertEquals(java.util.Arrays.asList("first", "second"), shown);
		assertEquals("Jo", ((TextView) thread.findViewById(R.id.textViewContent_chat)).getText().toString());
	}
}
