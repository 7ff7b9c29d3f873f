/*
 * Checks XMPP-driven alerts: chat messages, friend requests and system notices each raise a
 * notification. Tapping one goes through ChatNewActivity and forwards to the matching screen.
 * alertsOn signs in from the chat tab and catches the ChatMsgService start the shell requests.
 * Because Robolectric only records started services, it runs that service by hand and waits for
 * XMPP authentication. tap resolves a notification's saved intent, opens the shell with it and
 * returns the first activity the shell starts other than itself. The tests act as other users
 * against the stub backend, then wait for notifications, stored messages and the unread badge.
 */
package com.jalridor.hmsh.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.FriendsRequestActivity;
import com.jalridor.hmsh.PeopleJobsTest;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.systemnews.SystemNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.ChatApi;
import stubserver.FriendsApi;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class AlertJobsTest {

	/** Signs in from the chat tab and runs the alert service the shell starts, signed in to XMPP. */
	public static ChatNewActivity alertsOn(User me) {
		ChatNewActivity shell = PeopleJobsTest.chatTab(me);
		// The one-element array lets the polling lambda keep the match, since the lambda can only
		// capture effectively final locals.
		final Intent[] started = new Intent[1];
		TestSupport.waitFor("the alert service started", () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			// Each poll takes one recorded service start off the queue and keeps it only if it is
			// ChatMsgService. Other starts are dropped, and an earlier match survives later polls
			// that find none.
			started[0] = next != null && next.getComponent().getClassName().equals(ChatMsgService.class.getName()) ? next : started[0];
			return started[0] != null;
		});
		// Builds the service with the caught intent and delivers startCommand with flags 0 and
		// start id 1. Recording the start did not run the service.
		final ChatMsgService service = Robolectric.buildService(ChatMsgService.class, started[0]).create().startCommand(0, 1).get();
		TestSupport.waitFor("the XMPP sign-in", () -> service.xmppConnection.connection.isAuthenticated());
		return shell;
	}

	/** Opens the shell as tapping the notification does; answers the screen it forwards to. */
	private static Intent tap(Notification n) {
		Context app = RuntimeEnvironment.getApplication();
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		ResolveInfo target = app.getPackageManager().resolveActivity(tapped, 0);
		// The notification must target the shell and not the final screen; the shell does the
		// forwarding.
		assertEquals(ChatNewActivity.class.getName(), target.activityInfo.name);
		// Makes the intent explicit with the resolved activity before the shell is opened with it.
		tapped.setClassName(app, target.activityInfo.name);
		TestSupport.openShell(tapped);
		TestSupport.waitFor("the screen opened", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
				&& !ChatNewActivity.class.getName().equals(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
						.getComponent().getClassName()));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aNewMessagePushedOverXmppIsNotifiedAndItsNotificationOpensTheChat() throws Exception {
		User me = TestSupport.newUser("13900000501", "pw501");
		User other = TestSupport.newUser("13900000502", "pw502");
		other.publishedname = "Lee";
		String docId = ChatApi.contactDoc(TestSupport.server().store, me.id_user, other.id_user, true).docId;
		Context app = RuntimeEnvironment.getApplication();
		// "Hello" is sent before the alert service signs in. Only the later message is expected as
		// a notification, yet the badge later counts 2, covering both.
		PeopleJobsTest.say(other, docId, "Hello");
		alertsOn(me);

		PeopleJobsTest.say(other, docId, "Are you there?");
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor("the notification", () -> shadowOf(notices).getAllNotifications().size() == 1);
		Notification n = shadowOf(notices).getAllNotifications().get(0);
		// The text is built as "publishedname : message"; publishedname was set to "Lee" above.
		assertEquals("Lee : Are you there?", shadowOf(n).getContentText().toString());
		TestSupport.waitFor("the message fetched", () -> !com.jalridor.hmsh.chatforum.db.DataBaseHelper
				.getDatabaseHelper(app).getStudentDao().queryForEq("docId", docId).isEmpty());
		// The newest row for this docId is taken as the last in the query result.
		List<ChatForumInfo> stored = com.jalridor.hmsh.chatforum.db.DataBaseHelper.getDatabaseHelper(app)
				.getStudentDao().queryForEq("docId", docId);
		assertEquals("Are you there?", stored.get(stored.size() - 1).getMessage());

		Intent chat = tap(n);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(docId, chat.getStringExtra("to"));
		assertEquals("Lee", chat.getStringExtra("actionbar_name"));
		// The badge is read from the shell held in CommonField after tap opened it.
		TextView unread = (TextView) CommonField.chatNewActivity.findViewById(R.id.viewFont_count);
		TestSupport.waitFor("the unread badge", () -> "2".contentEquals(unread.getText()));
	}

	@Test
	public void friendRequestAndNoticeAlertsOpenTheirLists() {
		User me = TestSupport.newUser("13900000511", "pw511");
		User asker = TestSupport.newUser("13900000512", "pw512");
		User answerer = TestSupport.newUser("13900000513", "pw513");
		// A request from me to answerer, stored directly before alerts are on. Answering it later
		// produces the system notice.
		FriendsApi.Request mine = new FriendsApi.Request();
		mine.docId = String.valueOf(TestSupport.server().store.next("doc"));
		mine.from = me.id_user;
		mine.to = answerer.id_user;
		TestSupport.server().store.part(FriendsApi.Data.class).requests.add(mine);
		alertsOn(me);
		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PeopleJobsTest.call(asker, "addFriendRequest.php", "", "{\"userid\":\"" + me.id_user + "\",\"msubject\":\"Hi\"}");
		TestSupport.waitFor("the request notified", () -> shadowOf(notices).getAllNotifications().size() == 1);
		assertEquals(FriendsRequestActivity.class.getName(), tap(shadowOf(notices).getAllNotifications().get(0))
				.getComponent().getClassName());

		PeopleJobsTest.call(answerer, "answerFriendRequest.php", "", "{\"docId\":\"" + mine.docId + "\",\"type\":\"accept\"}");
		// The notice alert is looked up by notification id -4 rather than by count, since the
		// request notification is still posted.
		TestSupport.waitFor("the notice notified", () -> shadowOf(notices).getNotification(-4) != null);
		assertEquals(SystemNewsActivity.class.getName(), tap(shadowOf(notices).getNotification(-4)).getComponent().getClassName());
		TestSupport.openShell(new Intent(RuntimeEnvironment.getApplication(), ChatNewActivity.class));
		// A plain opening of the shell forwards nowhere, so the forward happens only for a tapped
		// notification intent.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
