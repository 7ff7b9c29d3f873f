/*
 * Exercises group chats through the screens a user goes through: My groups in the contacts list,
 * the group chat, and the group settings reached from the chat's title bar. Groups are created
 * straight in the stub backend's store. Assertions compare what the screens show with the stub's
 * document, whose subject, members, muted set and picture id change as the app's requests arrive.
 * settings has two entry points: one walks from the shell through My groups, the other starts from
 * a chat intent already in hand. The last test also follows the alerts another member's messages
 * bring, before and after muting and across a fresh start.
 */
package com.jalridor.hmsh.chatmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.PeopleJobsTest;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SplashActivity;
import com.jalridor.hmsh.TestApplication;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.chatnew.db.DataBaseHelper;
import com.jalridor.hmsh.contact.ContactListActivity;
import com.jalridor.hmsh.contactgroup.ChatGroupActivity;
import com.jalridor.hmsh.newgroup.NewGroupActivity;
import com.jalridor.hmsh.xmpp.AlertJobsTest;
import com.jalridor.hmsh.xmpp.ChatMsgService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ChatApi;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

	/**
	 * The owner is the first member and the others follow in the given order; later assertions on
	 * doc.members rely on that order.
	 */
	private static ChatApi.Doc group(String subject, User owner, User... others) {
		List<String> members = new ArrayList<String>(Arrays.asList(owner.id_user));
		for (User u : others) {
			members.add(u.id_user);
		}
		// The first argument comes back as the chat's appid extra when the group is opened.
		return ChatApi.newDoc(TestSupport.server().store, "1", subject, owner.id_user, members);
	}

	/** My groups, from the contacts' "Group chat" row. */
	private static NewGroupActivity myGroups(User me) {
		ChatNewActivity shell = PeopleJobsTest.chatTab(me);
		// contact_linear is the contacts entry on the chat tab.
		shell.findViewById(R.id.contact_linear).performClick();
		ContactListActivity contacts = PeopleJobsTest.open(shell, ContactListActivity.class);
		final ListView list = (ListView) contacts.findViewById(R.id.listview);
		// More than three rows are needed because position 3, the fourth row, is the group chat
		// entry clicked next.
		TestSupport.waitFor("the contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		// performItemClick with a null view fires the list's item listener for that position as a
		// tap would.
		list.performItemClick(null, 3, 3);
		return PeopleJobsTest.open(contacts, NewGroupActivity.class);
	}

	/** The group's chat opened from My groups, then its settings from the chat's title bar. */
	private static ChatMsgGroupActivity settings(User me) {
		NewGroupActivity groups = myGroups(me);
		final ListView list = (ListView) groups.findViewById(R.id.listview_newgroup);
		TestSupport.waitFor("my groups", () -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		// The first group's row is clicked through its inflated view, which starts the chat whose
		// intent is passed on.
		list.getAdapter().getView(0, null, list).performClick();
		return settings(shadowOf(groups).getNextStartedActivity());
	}

	private static ChatMsgGroupActivity settings(Intent intent) {
		Robolectric.buildService(ChatMsgService.class).create();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// The settings button lives in the action bar's custom view, not the activity's layout.
		chat.getActionBar().getCustomView().findViewById(R.id.imageView_linner).performClick();
		ChatMsgGroupActivity settings = PeopleJobsTest.open(chat, ChatMsgGroupActivity.class);
		// The member grid sits inside a list row, so it can only appear after the list has its
		// adapter.
		TestSupport.waitFor("the members", () -> grid(settings).getAdapter() != null);
		return settings;
	}

	private static GridView grid(ChatMsgGroupActivity settings) {
		ListView list = (ListView) settings.findViewById(R.id.listview_main);
		// Until the list has an adapter a new unattached GridView is returned, so callers can test
		// its adapter for null instead of failing.
		return list.getAdapter() == null ? new GridView(settings)
				: (GridView) PeopleJobsTest.row(list, R.id.gridView);
	}

	private static List<String> memberNames(ChatMsgGroupActivity settings) {
		GridView grid = grid(settings);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.text_name);
			// Cells without a name view, such as the trailing add and remove buttons, are left out
			// of the names.
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	@Test
	public void myGroupsListsTheGroupsAndOpensTheirChat() {
		User me = TestSupport.newUser("13900000301", "pw301");
		User other = TestSupport.newUser("13900000302", "pw302");
		// other owns the group and me is only a member, yet the group must still be listed for me.
		ChatApi.Doc doc = group("Hikers", other, me);
		NewGroupActivity groups = myGroups(me);
		final ListView list = (ListView) groups.findViewById(R.id.listview_newgroup);
		TestSupport.waitFor("my groups", () -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		assertEquals(1, list.getAdapter().getCount());
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.vip_friend_item_name2);
		assertEquals("Hikers", name.getText().toString());
		list.getAdapter().getView(0, null, list).performClick();
		Intent chat = shadowOf(groups).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The to extra carries the group document's id.
		assertEquals(doc.docId, chat.getStringExtra("to"));
		assertEquals("1", chat.getStringExtra("appid"));
	}

	@Test
	public void theOwnerAddsAndRemovesGroupMembers() {
		User me = TestSupport.newUser("13900000311", "pw311");
		User friend = TestSupport.newUser("13900000312", "pw312");
		User member = TestSupport.newUser("13900000313", "pw313");
		me.publishedname = "Ivy";
		friend.publishedname = "Gil";
		member.publishedname = "Hal";
		// The friendship makes friend pickable when members are added.
		PeopleJobsTest.befriend(me, friend);
		ChatApi.Doc doc = group("Climbers", me, member);
		final ChatMsgGroupActivity settings = settings(me);
		// Members are shown in the document's order, owner first.
		assertEquals(Arrays.asList("Ivy", "Hal"), memberNames(settings));
		ListView list = (ListView) settings.findViewById(R.id.listview_main);
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.group_name)).setText("Peaks");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The stub's subject changes only when the app's rename request is handled, so this wait
		// confirms the request.
		TestSupport.waitFor("renamed", () -> "Peaks".equals(doc.subject));

		GridView grid = grid(settings);
		int count = grid.getAdapter().getCount();
		// In the owner's grid the last two cells are the add and remove buttons. With two members
		// the count is 4, so index 2 is the add button.
		grid.getAdapter().getView(count - 2, null, grid).findViewById(R.id.image_headicon2).performClick();
		final ChatGroupActivity pick = PeopleJobsTest.open(settings, ChatGroupActivity.class);
		final ListView contacts = (ListView) pick.findViewById(R.id.listView_contacts);
		// Only one friend exists, so exactly one contact is offered.
		TestSupport.waitFor("the friends", () -> contacts.getAdapter().getCount() == 1);
		contacts.performItemClick(null, 0, 0);
		// The action bar's title area confirms the pick.
		pick.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
		TestSupport.waitFor("the members added", pick::isFinishing);
		// The new member is appended after the existing ones.
		assertEquals(Arrays.asList(me.id_user, member.id_user, friend.id_user), doc.members);
		TestSupport.waitFor("the grid refreshed", () -> memberNames(settings).contains("Gil"));
		assertEquals(Arrays.asList("Ivy", "Hal", "Gil"), memberNames(settings));
		// Refreshing the grid must not add another header or footer to the list.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(1, list.getFooterViewsCount());

		grid = grid(settings);
		count = grid.getAdapter().getCount();
		// The remove button switches the grid into removal; the head icon of the member at index 1
		// is then clicked to remove that member.
		grid.getAdapter().getView(count - 1, null, grid).findViewById(R.id.image_headicon2).performClick();
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.image_headicon).performClick();
		// After a removal the settings screen starts itself again, so an activity it starts marks
		// the end of the request.
		TestSupport.waitFor("the member removed", () -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent again = shadowOf(settings).getNextStartedActivity();
		assertEquals(ChatMsgGroupActivity.class.getName(), again.getComponent().getClassName());
		// The removed member is gone and the others keep their order.
		assertEquals(Arrays.asList(me.id_user, friend.id_user), doc.members);
	}

	@Test
	public void theGroupSettingsComeBackAfterARotationAndMayCloseBeforeTheirAnswer() {
		User me = TestSupport.newUser("13900000361", "pw361");
		User member = TestSupport.newUser("13900000362", "pw362");
		me.publishedname = "Kay";
		member.publishedname = "Lou";
		group("Sailors", me, member);
		// The intent of a settings screen reached the usual way is reused to build one whose
		// controller can recreate it.
		Intent open = settings(me).getIntent();
		ActivityController<ChatMsgGroupActivity> rotated = Robolectric.buildActivity(ChatMsgGroupActivity.class, open).setup();
		rotated.recreate();
		TestSupport.waitFor("the members after a rotation", () -> grid(rotated.get()).getAdapter() != null);
		assertEquals(Arrays.asList("Kay", "Lou"), memberNames(rotated.get()));
		// Exactly one child in the container shows that restoring did not stack a second copy of
		// the screen's content.
		assertEquals(1, ((ViewGroup) rotated.get().findViewById(R.id.ChatMsgGroup_container)).getChildCount());

		// Created and destroyed at once, so its request is answered after the screen is gone.
		Robolectric.buildActivity(ChatMsgGroupActivity.class, open).create().destroy();
		((TestApplication) RuntimeEnvironment.getApplication()).afterTest(null); // its answer comes after the close
	}

	private static void leaveOrDissolve(ChatMsgGroupActivity settings) {
		ListView list = (ListView) settings.findViewById(R.id.listview_main);
		// The same button leaves the group for a member and dissolves it for the owner; accepting
		// the confirm dialog sends the request.
		PeopleJobsTest.row(list, R.id.delAndExit_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the group left", () -> shadowOf(settings).peekNextStartedActivity() != null);
		// Either way the app goes back to the shell.
		assertEquals(ChatNewActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aMemberMutesAndLeavesTheGroupAndItsOwnerDissolvesIt() throws Exception {
		User me = TestSupport.newUser("13900000321", "pw321");
		User owner = TestSupport.newUser("13900000322", "pw322");
		User third = TestSupport.newUser("13900000323", "pw323");
		ChatApi.Doc doc = group("Sailors", owner, me, third);
		ChatMsgGroupActivity settings = settings(me);
		ListView rows = (ListView) settings.findViewById(R.id.listview_main);
		ListAdapter own = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		// Row 3 of the wrapped adapter shows the member count, built from the three members.
		assertEquals("3人", ((ChatMsgInfoItem) own.getItem(3)).getContent());
		ChatActivity.PlaceholderFragment.doc = null; // as at a fresh start: no chat-list row was opened
		((CompoundButton) own.getView(2, null, rows).findViewById(R.id.sb_ios)).setChecked(false);
		TestSupport.waitFor("muted", () -> doc.muted.contains(me.id_user));
		leaveOrDissolve(settings);
		// me has left; the owner and third remain in order.
		assertEquals(Arrays.asList(owner.id_user, third.id_user), doc.members);
		// Leaving also deletes the group's conversation from the local chat-list table.
		assertTrue(DataBaseHelper.getDatabaseHelper(settings).getStudentDao().queryForEq("docId", doc.docId).isEmpty());

		// The owner dissolves the group, which removes its document from the stub entirely.
		leaveOrDissolve(settings(owner));
		assertFalse(TestSupport.server().store.part(ChatApi.Data.class).docs.containsKey(doc.docId));
	}

	@Test
	public void theOwnerSetsTheGroupCoverWithTheCamera() throws Exception {
		// Registers the test media provider under the MediaStore authority so the camera flow can
		// resolve its picture.
		Robolectric.setupContentProvider(TestSupport.Media.class, android.provider.MediaStore.AUTHORITY);
		User me = TestSupport.newUser("13900000331", "pw331");
		User member = TestSupport.newUser("13900000332", "pw332");
		ChatApi.Doc doc = group("Painters", me, member);
		final ChatMsgGroupActivity settings = settings(me);
		final ListView list = (ListView) settings.findViewById(R.id.listview_main);
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, null, list).performClick();
		GroupPhotoActivity photo = PeopleJobsTest.open(settings, GroupPhotoActivity.class);
		photo.findViewById(R.id.button_cemara).performClick();
		// The camera is started for a result; no camera runs, so the answer is delivered by hand
		// below.
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 40 by 30 JPEG is written as image.jpg on external storage before the camera's answer
		// arrives, so the upload has a picture to send.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "image.jpg"))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// An empty intent with RESULT_OK is delivered as the camera's answer.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent());
		TestSupport.waitFor("the cover uploaded", photo::isFinishing);
		// pictureId leaves 0 once the upload is stored.
		assertFalse("0".equals(doc.pictureId));
		// The cover row's image URL must carry the new id; the trailing & keeps id=12 from
		// matching id=123.
		TestSupport.waitFor("the new cover shown", () -> ((ChatMsgInfoItem) ((HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter().getItem(1)).getImgUrl().contains("id=" + doc.pictureId + "&"));
	}

	@Test
	public void startingAGroupChatWithAFriendOpensTheNewGroupsChat() throws Exception {
		DataBaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).getStudentDao().deleteBuilder().delete(); // no chat-list row left by an earlier test
		User me = TestSupport.newUser("13900000341", "pw341");
		User friend = TestSupport.newUser("13900000342", "pw342");
		friend.publishedname = "Max";
		PeopleJobsTest.befriend(me, friend);
		// The shell is opened with alerts set up so the friend's messages can be checked as
		// notifications.
		ChatNewActivity shell = AlertJobsTest.alertsOn(me);
		shell.findViewById(R.id.addfriend_linear).performClick();
		// The add button opens a popup whose list entry at position 1 starts a group chat.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) menu.findViewById(R.id.lv_dialog)).performItemClick(null, 1, 1);
		final ChatGroupActivity pick = PeopleJobsTest.open(shell, ChatGroupActivity.class);
		final ListView contacts = (ListView) pick.findViewById(R.id.listView_contacts);
		TestSupport.waitFor("the friends", () -> contacts.getAdapter().getCount() == 1);
		contacts.performItemClick(null, 0, 0);
		pick.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
		TestSupport.waitFor("the group started", pick::isFinishing);
		Intent chat = shadowOf(pick).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// With one other member, the chat's title is that friend's name.
		assertEquals("Max", chat.getStringExtra("actionbar_name"));
		ChatApi.Doc doc = TestSupport.server().store.part(ChatApi.Data.class).docs.get(chat.getStringExtra("to"));
		// The creator comes first, then the picked friend.
		assertEquals(Arrays.asList(me.id_user, friend.id_user), doc.members);

		// Before muting, a message from the friend brings an alert whose channel sounds.
		assertTrue(sounds(alert(friend, doc.docId, "Before")));
		ChatMsgGroupActivity settings = settings(chat);
		ListView rows = (ListView) settings.findViewById(R.id.listview_main);
		ListAdapter own = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		// The row view is kept so it can be passed back as the recycled view later.
		View mute = own.getView(2, null, rows);
		((CompoundButton) mute.findViewById(R.id.sb_ios)).setChecked(false);
		// actions counts rows in a local table; waiting for zero with the mute stored in the stub
		// means nothing is left to send.
		TestSupport.waitFor("muted", () -> doc.muted.contains(me.id_user) && actions(settings) == 0);
		// Rebinding the recycled row must neither reset the switch nor queue another action.
		own.getView(2, mute, rows); // laid out again, as the list does
		TestSupport.waitFor("the actions sent", () -> actions(settings) == 0);
		assertTrue(doc.muted.contains(me.id_user));
		assertFalse(((CompoundButton) mute.findViewById(R.id.sb_ios)).isChecked());
		Notification hi = alert(friend, doc.docId, "Hi");
		// DEFAULT_SOUND must be off in the notification's defaults.
		assertEquals(0, hi.defaults & Notification.DEFAULT_SOUND);
		assertFalse(sounds(hi));

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get(); // the next start, signed in
		// Advancing the main looper 300 ms lets the splash's delayed step start the shell.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ChatNewActivity main = TestSupport.openShell(shadowOf(splash).getNextStartedActivity());
		main.findViewById(R.id.ll_msg).performClick();
		// The progress bar going away marks the chat list loaded, so the restarted app has its
		// data before the next alert.
		TestSupport.waitFor("the chat list", () -> main.findViewById(R.id.progressBar1_chatnew) != null
				&& main.findViewById(R.id.progressBar1_chatnew).getVisibility() == View.GONE);
		Notification again = alert(friend, doc.docId, "Again");
		// The mute still holds after the restart.
		assertEquals(0, again.defaults & Notification.DEFAULT_SOUND);
		assertFalse(sounds(again));
	}

	/** Whether the alert plays a sound: on API 26 and later its channel's sound plays, not its defaults. */
	private static boolean sounds(Notification n) {
		// The channel is looked up by the notification's channel id, so each alert checked must
		// carry a registered channel.
		NotificationChannel channel = ((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId());
		// A sound needs at least default importance and a sound set; a lower-importance channel
		// stays silent even with a sound.
		return channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT && channel.getSound() != null;
	}

	/** from writes text into the conversation; answers the alert it brings. */
	private static Notification alert(User from, String docId, String text) {
		PeopleJobsTest.say(from, docId, text);
		ShadowNotificationManager notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		// The notification id is the document id parsed as an int, so docIds here are numeric.
		// Matching the text's ending keeps an earlier alert for the same conversation from
		// counting.
		TestSupport.waitFor("the alert", () -> notices.getNotification(Integer.parseInt(docId)) != null && shadowOf(notices
				.getNotification(Integer.parseInt(docId))).getContentText().toString().endsWith(text));
		return notices.getNotification(Integer.parseInt(docId));
	}

	private static long actions(Activity screen) throws Exception {
		// Counts every row of the DAO's table.
		return DataBaseHelper.getDatabaseHelper(screen).getStudentDao4().countOf();
	}
}
