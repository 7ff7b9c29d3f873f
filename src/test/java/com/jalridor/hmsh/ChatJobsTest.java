/*
 * Drives the app's chat screens end to end against the backend from TestSupport.server(). Another
 * phone's messages are POSTed straight to the backend scripts, while the signed-in user acts
 * through ChatActivity and the screens it starts. Most tests begin with chat(), which makes two
 * users, their conversation doc and a first message, signs one in with chatTab() and opens that
 * chat. Rows are found by asking each list's adapter for fresh views, and results are awaited with
 * TestSupport.waitFor because sends, pushes and loads finish later. A send is made to fail by
 * taking the chat's session out of the backend's session map, and succeeds again once it is put
 * back. The static users counter and service controller carry over between tests.
 */
package com.jalridor.hmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.xmpp.ChatMsgService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.ChatApi;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	/**
	 * Counts users made so far. user() bumps it before use, so the first user is 13900000001 with
	 * password pw1 and name Chatter1, and numbers never repeat across tests.
	 */
	private static int users;
	/** The running chat service: Android starts it once (per test's app) and hands it each later start. */
	private static ServiceController<ChatMsgService> service;

	/**
	 * chat() sets me and you; doc is their conversation and main is me's signed-in shell, whose
	 * lists later steps click.
	 */
	private User me, you;
	private ChatApi.Doc doc;
	private ChatNewActivity main;

	/** As on a fresh install: the app keeps its chats, contacts and chat service once per process. */
	@Before
	public void freshInstall() throws Exception {
		// Clearing the static instance makes chatTab build a new service instead of handing the
		// start to one made for an earlier test.
		ChatMsgService.chatMsgService = null;
		TestSupport.waitFor("the last test's replies", () -> true);
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Empties the tables these four DAOs open, so rows cached for earlier users cannot show in
		// this test's lists.
		com.jalridor.hmsh.chatforum.db.DataBaseHelper.getDatabaseHelper(app).getStudentDao().deleteBuilder().delete();
		com.jalridor.hmsh.chatnew.db.DataBaseHelper.getDatabaseHelper(app).getStudentDao().deleteBuilder().delete();
		com.jalridor.hmsh.chatnew.db.DataBaseHelper.getDatabaseHelper(app).getStudentDao4().deleteBuilder().delete();
		com.jalridor.hmsh.contact.next.ContactNewDatabaseHelper.getDatabaseHelper(app).getStudentDao().deleteBuilder().delete();
	}

	/** A new user, named apart from those of earlier tests (whose rows the app's caches may still hold). */
	private static User user() {
		users++;
		User u = TestSupport.newUser("1390000" + String.format("%04d", users), "pw" + users);
		// Lists show users by publishedname, so open() and pickRow() find a user's row by it.
		u.publishedname = "Chatter" + users;
		return u;
	}

	private static List<ChatApi.Note> notes() {
		// waitStored takes the last entry of this list as the newest note.
		return TestSupport.server().store.part(ChatApi.Data.class).notes;
	}

	/** Calls a chat script of the backend as user from (another phone). */
	private static void post(User from, String script, String query, String json) throws Exception {
		// A fresh backend session is opened for the sender instead of using the app's, so the post
		// acts as a second phone.
		String sid = TestSupport.server().store.openSession(from);
		HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().domain() + "/rest_api/" + script
				+ "?session_id=" + sid + "&" + query).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream o = c.getOutputStream()) {
			o.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the whole response waits for the script to finish. HttpURLConnection throws an
		// IOException here on an error status, which fails the calling test.
		c.getInputStream().readAllBytes();
	}

	/** Signs in, starts the chat service as Android does, and opens the chat tab. */
	private static ChatNewActivity chatTab(User u) {
		final ChatNewActivity shell = TestSupport.signIn(u);
		final Intent[] svc = new Intent[1];
		// Intents started for earlier users are taken and skipped. Only one whose username extra
		// is this user's XMPP name ends the wait, and it stays in svc[0].
		TestSupport.waitFor("the chat service", () -> (svc[0] = shadowOf(shell).getNextStartedService()) != null
				&& u.xmppUser.equals(svc[0].getStringExtra("username")));
		// A new controller is built when none exists, when the static instance is no longer the
		// one it made (freshInstall and sign-out clear it), or when the app belongs to a new test.
		// Otherwise the running service is given the new intent, as Android does for a repeated
		// start.
		service = service == null || ChatMsgService.chatMsgService != service.get()
				|| service.get().getApplication() != shell.getApplication()
				? Robolectric.buildService(ChatMsgService.class, svc[0]).create() : service.withIntent(svc[0]);
		// Delivers the start with flags 0 and start id 1; the wait below then needs the service to
		// connect as this user.
		service.startCommand(0, 1);
		// Online means the connection is authenticated and its user begins with this user's XMPP
		// name and "@", so a connection left over from the previous user does not count.
		TestSupport.waitFor("online", () -> ChatMsgService.chatMsgService.xmppConnection.connection.isAuthenticated()
				&& ChatMsgService.chatMsgService.xmppConnection.connection.getUser().startsWith(u.xmppUser + "@"));
		// ll_msg opens the Messages tab, whose listView1 the helpers click.
		shell.findViewById(R.id.ll_msg).performClick();
		return shell;
	}

	/** Clicks the chat list's row that shows text and builds the screen it starts. */
	private static <T extends Activity> T open(Activity from, int list, String text, Class<T> type) {
		// setup() takes the built screen through create, start and resume, so its views and lists
		// exist when it is returned.
		return Robolectric.buildActivity(type, click(from, list, text)).setup().get();
	}

	private static Intent click(final Activity from, final int list, final String text) {
		final View[] row = new View[1];
		// Waits until the list exists and shows the row, then clicks it. The started screen is
		// read from the shadow's queue of started activities.
		TestSupport.waitFor("a row showing " + text, () -> (row[0] = row(from.findViewById(list), text)) != null);
		row[0].performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	/** The row that shows text, as the list builds it for the user scrolling to it; null if none. */
	private static View row(View list, String text) {
		// A missing list or adapter gives null, which lets callers keep waiting.
		android.widget.Adapter a = list == null ? null : ((android.widget.AdapterView<?>) list).getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// With no view to reuse, the adapter builds a fresh row for position i even when the
			// list has not laid it out, so rows off screen are found too.
			View v = a.getView(i, null, (ViewGroup) list);
			if (v != null && shows(v, text)) {
				return v;
			}
		}
		return null;
	}

	private static boolean shows(View v, String text) {
		// A hidden or gone view and all its children never match.
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		// A substring match: "hi f107" matches a row that shows "f000hi f107 f108".
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** me opens the chat with you, in which you said first. */
	private ChatActivity chat(String first) throws Exception {
		return chat(first, first);
	}

	private ChatActivity chat(String first, String shown) throws Exception {
		me = user();
		you = user();
		// true lets contactDoc set up the two users' conversation. addComment.php then stores the
		// first message as you, with the text in the crmk field.
		doc = ChatApi.contactDoc(TestSupport.server().store, me.id_user, you.id_user, true);
		post(you, "addComment.php", "docId=" + doc.docId, "{\"crmk\":\"" + first + "\"}");
		main = chatTab(me);
		// The chat is opened from the Messages list by the partner's published name.
		ChatActivity chat = open(main, R.id.listView1, you.publishedname, ChatActivity.class);
		// shown differs from first when the app rewrites the text for display, as
		// emojiShowAsPictures needs.
		waitShown(chat, shown);
		return chat;
	}

	private static View waitShown(Activity chat, String text) {
		final View list = chat.findViewById(R.id.UserList);
		// Waits until some row shows text, then returns a freshly built row for it.
		TestSupport.waitFor(text, () -> row(list, text) != null);
		return row(list, text);
	}

	/** The row of the sent message n once the app has kept it under the server's id. */
	private static View waitSaved(Activity chat, ChatApi.Note n) {
		final ListView list = (ListView) chat.findViewById(R.id.UserList);
		// at holds the last position whose item is a ChatForumInfo carrying the note's server id.
		// It stays -1 while the app still holds the message under any other id, and items of other
		// types are skipped.
		final int[] at = { -1 };
		TestSupport.waitFor("message " + n.id + " kept", () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				at[0] = item instanceof ChatForumInfo && String.valueOf(n.id).equals(((ChatForumInfo) item).getId()) ? i : at[0];
			}
			return at[0] >= 0;
		});
		return list.getAdapter().getView(at[0], null, list);
	}

	private static View waitFailed(Activity chat, String text) {
		final ListView list = (ListView) chat.findViewById(R.id.UserList);
		final View[] failed = new View[1];
		TestSupport.waitFor(text + " failed", () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list);
				// A row counts only if it shows text and its failure icon is visible. The last
				// such row wins, and fresh views are built on every pass.
				failed[0] = shows(v, text) && v.findViewById(R.id.failure_icon).getVisibility() == View.VISIBLE ? v : failed[0];
			}
			return failed[0] != null;
		});
		return failed[0];
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		// Nothing waits here; callers follow with waitStored or waitFailed.
		chat.findViewById(R.id.btn_send).performClick();
	}

	private ChatApi.Note waitStored(final int count) {
		// Waits for exactly count notes, so callers pass the size taken before the send plus the
		// number expected; an extra note keeps the wait from ending.
		TestSupport.waitFor("the message stored", () -> notes().size() == count);
		return notes().get(count - 1);
	}

	@Test
	public void readAConversation() throws Exception {
		ChatActivity chat = chat("hello there");
		// The action bar title shows the partner's name, and the incoming row shows it again in
		// message_text1.
		assertEquals(you.publishedname, ((TextView) chat.getActionBar().getCustomView().findViewById(R.id.textView_title)).getText().toString());
		View row = waitShown(chat, "hello there");
		assertEquals(you.publishedname, ((TextView) row.findViewById(R.id.message_text1)).getText().toString());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("see you at 8");
		// Leaves through the action bar's back control with text still typed. Reopening from the
		// list must show the same draft.
		chat.getActionBar().getCustomView().findViewById(R.id.back_linner).performClick();
		chat = open(main, R.id.listView1, you.publishedname, ChatActivity.class);
		assertEquals("the draft kept", "see you at 8", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
	}

	@Test
	public void sendTextAndEmoji() throws Exception {
		ChatActivity chat = chat("hi");
		// Taken after the first message, so waitStored(count + 1) waits for this send alone.
		int count = notes().size();
		EditText edit = (EditText) chat.findViewById(R.id.et_sendmessage);
		edit.setText("fine ");
		// Opens the emoji pane. Its pager pages are GridViews whose items are maps with an "image"
		// entry.
		chat.findViewById(R.id.chatting_biaoqing_btn).performClick();
		final ViewGroup pager = (ViewGroup) chat.findViewById(R.id.viewpager);
		TestSupport.waitFor("the emoji", () -> pager.getChildCount() > 0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.widget.GridView grid = (android.widget.GridView) pager.getChildAt(i);
			// Only the page whose first picture is f000 is clicked. Position 13 there inserts
			// f013, turning "fine " into "fine f013".
			if (grid.getAdapter() != null && ((java.util.Map<?, ?>) grid.getAdapter().getItem(0)).get("image").equals(R.drawable.f000)) {
				grid.performItemClick(null, 13, 13);
			}
		}
		assertEquals("fine f013", edit.getText().toString());
		chat.findViewById(R.id.btn_send).performClick();
		ChatApi.Note n = waitStored(count + 1);
		// The code is stored as typed, and the row shows it as one ImageSpan picture.
		assertEquals("fine f013", n.message);
		View row = waitSaved(chat, n);
		assertEquals(View.GONE, row.findViewById(R.id.failure_icon).getVisibility());
		// A delivered row opens no dialog when clicked, unlike a failed row, which offers a
		// resend.
		row.performClick();
		assertNull("no Resend for a sent message", ShadowAlertDialog.getLatestAlertDialog());
		CharSequence shown = ((TextView) row.findViewById(R.id.message_text)).getText();
		assertEquals(1, ((android.text.Spanned) shown).getSpans(0, shown.length(), android.text.style.ImageSpan.class).length);
		assertEquals("", edit.getText().toString());
	}

	/** A small JPEG, base64, as another phone uploads it. */
	private static String jpeg() {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 40x30 picture at quality 80. Forwarded copies of it keep width 40, as
		// aFailedForwardIntoTheOpenChatIsResent expects.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		return java.util.Base64.getEncoder().encodeToString(jpeg.toByteArray());
	}

	/** A 64x48 picture, as a camera or gallery leaves it. */
	private static void photo(File file) throws Exception {
		// 64x48 in one colour at quality 90. The stored width 64 tells this picture apart from
		// jpeg()'s 40-wide one.
		Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xff3366cc);
		try (OutputStream o = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	/** Emoji come as codes f000-f107 or as their [names]; both show as pictures, anything else as text. */
	@Test
	public void emojiShowAsPictures() throws Exception {
		// The row is awaited by "hi f107", the part that survives display unchanged.
		ChatActivity chat = chat("[微笑]hi f107 f108 [nope][OK]", "hi f107");
		CharSequence shown = ((TextView) waitShown(chat, "hi f107").findViewById(R.id.message_text)).getText();
		// The first bracketed name became f000 and [OK] became f089, while f108, which is past
		// f107, and the unknown [nope] stay as typed.
		assertEquals("f000hi f107 f108 [nope]f089", shown.toString());
		android.text.Spanned spans = (android.text.Spanned) shown;
		// Picture starts are f000 at 0, f107 at 7 after "f000hi ", and f089 at 23 after "f000hi
		// f107 f108 [nope]". The array is sorted, so binarySearch can test each span's start.
		int[] at = { 0, 7, 23 };
		android.text.style.ImageSpan[] pictures = spans.getSpans(0, shown.length(), android.text.style.ImageSpan.class);
		assertEquals(at.length, pictures.length);
		for (android.text.style.ImageSpan p : pictures) {
			assertTrue(java.util.Arrays.toString(at), java.util.Arrays.binarySearch(at, spans.getSpanStart(p)) >= 0);
		}
	}

	@Test
	public void sendAPhoto() throws Exception {
		ChatActivity chat = chat("show me");
		int count = notes().size();
		// Taking a photo needs mounted external storage and a media provider registered under
		// MediaStore's authority.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(TestSupport.Media.class, MediaStore.AUTHORITY);
		chat.findViewById(R.id.page0_select2222).performClick();
		// The photo button starts an image-capture intent for a result. The test writes image.jpg
		// to external storage before returning RESULT_OK with an empty intent, and the stored
		// width 64 shows that this file was uploaded.
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		photo(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
		ChatApi.Note n = waitStored(count + 1);
		assertEquals("image/jpeg", n.mime);
		assertEquals("64", n.imageW);
		// The sent row shows the photo, and clicking it starts ImagePagerActivity on it.
		View shot = waitSaved(chat, n).findViewById(R.id.icon);
		assertNotNull("the photo shown", ((android.widget.ImageView) shot).getDrawable());
		shot.performClick();
		Intent pager = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		// offline, in a chat opened before the Messages tab ever was: the photo is kept as unsent
		CommonField.chatNewFrangment = null;
		// With no active network and no Messages tab fragment, a second photo must still be saved
		// locally and not sent.
		shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		chat.findViewById(R.id.page0_select2222).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		// Exactly one row of this doc must have flag "2" and isSended "0".
		assertEquals(1, com.jalridor.hmsh.chatforum.db.DataBaseHelper.getDatabaseHelper(chat).getStudentDao()
				.queryForFieldValues(java.util.Map.<String, Object>of("docId", doc.docId, "flag", "2", "isSended", "0")).size());
		// the picture viewer keeps its state before its pictures arrive, here never, as the session has ended
		TestSupport.server().store.sessions.remove(chat.getSessionId());
		// With its session gone the viewer gets no pictures, and saveInstanceState into a fresh
		// bundle must still not throw.
		Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().saveInstanceState(new android.os.Bundle());
	}

	@Test
	public void recordAndSendVoice() throws Exception {
		ChatActivity chat = chat("say something");
		int count = notes().size();
		// The voice button swaps the text box for the hold-to-talk button btn_yuyin, which must
		// then be on screen.
		chat.findViewById(R.id.chatting_voice_btn).performClick();
		View hold = chat.findViewById(R.id.btn_yuyin);
		assertTrue(hold.isShown());
		// Each read of this source sleeps as long as size samples last at 8000 a second (1600
		// samples take 200 ms), then fills them with a sine wave of amplitude 6000.
		org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size / 8); // a microphone: 8000 samples a second, of a tone
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < size; i++) {
					// One cycle every 2π·3, about 18.85 samples, which is roughly 424 Hz at 8000
					// samples a second.
					audio[offset + i] = (short) (6000 * Math.sin(i / 3.0));
				}
				return size;
			}
		});
		// Held for 3.1 seconds with the finger kept on the button, which is sent as a 3-second
		// clip.
		press(hold, 3100, 10);
		ChatApi.Note n = waitStored(count + 1);
		assertEquals("audio/mpeg", n.mime);
		assertEquals("3", n.duration);
		byte[] mp3 = TestSupport.server().store.images.get(n.imageId).data;
		// An MPEG audio frame starts with eleven set sync bits: the whole first byte and the top
		// three bits of the second.
		assertTrue("an mp3 frame", (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);
		View row = waitSaved(chat, n);
		// The row shows the length as 3" and keeps layout235 hidden.
		assertTrue(shows(row, "3\""));
		assertEquals(View.GONE, row.findViewById(R.id.layout235).getVisibility());
		// The row count before two presses that must not send anything.
		int shown = ((ListView) chat.findViewById(R.id.UserList)).getAdapter().getCount();
		// A press released at once is too short. One that ends at y -40 above the button cancels
		// and closes the recording popup.
		press(hold, 0, 10);
		assertEquals("too short", View.VISIBLE, chat.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
		press(hold, 600, -40);
		assertEquals("slid up: cancelled", View.GONE, chat.findViewById(R.id.rcChat_popup).getVisibility());
		assertEquals("neither sent", shown, ((ListView) chat.findViewById(R.id.UserList)).getAdapter().getCount());
		String sid = chat.getSessionId();
		// Without the session the next upload fails. owner is kept so it can be put back before
		// the resend.
		String owner = TestSupport.server().store.sessions.remove(sid);
		press(hold, 1100, 10);
		// A 1.1-second clip shows as 1" with the failure icon.
		View failed = waitFailed(chat, "1\"");
		TestSupport.server().store.sessions.put(sid, owner);
		// The failed row's dialog resends on its positive button, which gives the second note
		// after count.
		failed.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("resent", "audio/mpeg", waitStored(count + 2).mime);
	}

	/** Holds the record button for ms, the finger ending at y (above the button when negative). */
	private static void press(View hold, long ms, float y) {
		// Down at (10,10). The move and up events at y carry where the finger ended, which decides
		// between sending and cancelling.
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		final long start = System.currentTimeMillis();
		// Real time passes during the wait, so the recorder reads about ms worth of audio.
		TestSupport.waitFor("speech", () -> System.currentTimeMillis() - start >= ms);
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void sendAndViewALocation() throws Exception {
		ChatActivity chat = chat("where are you");
		int count = notes().size();
		sendPlace(chat);
		ChatApi.Note n = waitStored(count + 1);
		assertEquals("application/mysqlgeo", n.mime);
		View mine = waitSaved(chat, n).findViewById(R.id.icon);
		assertNotNull("the snapshot", ((android.widget.ImageView) mine).getDrawable());
		mine.performClick();
		// Clicking the map snapshot starts a screen whose xy extra is the longitude, a space and
		// the latitude.
		assertEquals(n.longitude + " " + n.latitude, shadowOf(chat).getNextStartedActivity().getStringExtra("xy"));
		// The other user posts a place: xy 116.39 39.91 (%20 is the space), zoom 15 and the
		// comment Gate, which its row shows.
		post(you, "addComment_base64.php", "docId=" + doc.docId + "&fileName=map.jpeg&xy=116.39%2039.91&intzoom=15&comment=Gate",
				"{\"imageData\":\"" + jpeg() + "\"}");
		waitShown(chat, "Gate").findViewById(R.id.icon).performClick();
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals("116.39 39.91", view.getStringExtra("xy"));
		assertEquals("Gate", view.getStringExtra("address"));
		com.jalridor.hmsh.myaddress.LocationActivity place = Robolectric.buildActivity(com.jalridor.hmsh.myaddress.LocationActivity.class, view).setup().get();
		// A received place opens with title_linner hidden; on SendMapActivity that control picks a
		// place.
		assertEquals(View.GONE, place.getActionBar().getCustomView().findViewById(R.id.title_linner).getVisibility());
		String sid = chat.getSessionId();
		String owner = TestSupport.server().store.sessions.remove(sid);
		sendPlace(chat);
		// The failed place is found by the first place's text, since both sends pick the same
		// place.
		View failed = waitFailed(chat, n.message);
		TestSupport.server().store.sessions.put(sid, owner);
		failed.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// count + 3 covers the first place, the other user's place and the resend; the failed try
		// stored nothing.
		assertEquals("resent", n.longitude, waitStored(count + 3).longitude);
	}

	/** Picks the place on SendMapActivity, as the chat's location button opens it. */
	private static void sendPlace(ChatActivity chat) {
		// The more panel's location entry starts SendMapActivity for a result.
		chat.findViewById(R.id.chatting_biaoqing_btn1).performClick();
		chat.findViewById(R.id.page0_select3333).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(SendMapActivity.class.getName(), pick.intent.getComponent().getClassName());
		final SendMapActivity map = Robolectric.buildActivity(SendMapActivity.class, pick.intent).setup().get();
		// title_linner picks the place and finishes the map screen. Its result code and intent are
		// then handed back to the chat, as Android would do.
		map.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
		TestSupport.waitFor("the place picked", map::isFinishing);
		shadowOf(chat).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	@Test
	public void actOnAMessage() throws Exception {
		ChatActivity chat = chat("call 13812345678");
		View text = waitShown(chat, "call 13812345678").findViewById(R.id.message_text);
		// A long press opens a popup window, where btnCopy puts the text on the clipboard.
		text.performLongClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.btnCopy).performClick();
		android.text.ClipboardManager clip = (android.text.ClipboardManager) chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals("call 13812345678", clip.getText().toString());
		text.performLongClick();
		// btnCopy2 hides the message for this user at the backend, which adds me's id to
		// hiddenFor.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnCopy2).performClick();
		final ChatApi.Note n = notes().get(notes().size() - 1);
		TestSupport.waitFor("hidden at the server", () -> n.hiddenFor.contains(me.id_user));
		// Checked right after the backend records the hide, so the row must already be gone.
		assertNull(row(chat.findViewById(R.id.UserList), "call 13812345678"));
		for (int i = 0; i < 2; i++) {
			// Two pictures from the other user. The second one's row is found by its note id, and
			// clicking it opens the viewer.
			post(you, "addComment_base64.php", "docId=" + doc.docId + "&fileName=images.jpeg", "{\"imageData\":\"" + jpeg() + "\"}");
		}
		final String second = String.valueOf(notes().get(notes().size() - 1).id);
		final ListView list = (ListView) chat.findViewById(R.id.UserList);
		final int[] at = { -1 };
		TestSupport.waitFor("the pictures", () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				at[0] = item instanceof ChatForumInfo && second.equals(((ChatForumInfo) item).getId()) ? i : at[0];
			}
			return at[0] >= 0;
		});
		list.getAdapter().getView(at[0], null, list).findViewById(R.id.icon).performClick();
		final Activity pictures = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		// The indicator must read viewpager_indicator formatted with 2 and 2: the viewer holds
		// both chat pictures and shows the second.
		final String secondOfTwo = pictures.getString(R.string.viewpager_indicator, 2, 2);
		TestSupport.waitFor("the second of two pictures", () -> secondOfTwo.equals(((TextView) pictures.findViewById(R.id.indicator)).getText().toString()));
	}

	@Test
	public void resendOrDiscardAFailedMessage() throws Exception {
		ChatActivity chat = chat("are you there");
		int count = notes().size();
		// Without the session both sends fail and nothing reaches the backend, so the count is
		// unchanged.
		String sid = chat.getSessionId();
		String owner = TestSupport.server().store.sessions.remove(sid);
		send(chat, "first try");
		View failed = waitFailed(chat, "first try");
		send(chat, "second try");
		waitFailed(chat, "second try");
		assertEquals(count, notes().size());
		TestSupport.server().store.sessions.put(sid, owner);
		// failed still refers to the first try's row view. Clicking it after the session returns
		// opens the resend dialog.
		failed.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("first try", waitStored(count + 1).message);
		// The resent row stays in the list with its failure icon hidden.
		TestSupport.waitFor("resent", () -> row(chat.findViewById(R.id.UserList), "first try") != null
				&& row(chat.findViewById(R.id.UserList), "first try").findViewById(R.id.failure_icon).getVisibility() == View.GONE);
		waitFailed(chat, "second try").performClick();
		// The negative button discards the message: the row goes and no note is stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor("discarded", () -> row(chat.findViewById(R.id.UserList), "second try") == null);
		assertEquals(count + 1, notes().size());
	}

	@Test
	public void forwardAMessage() throws Exception {
		ChatActivity chat = chat("forward me");
		User them = user();
		// Both are put in me's friend list before the contact list opens.
		befriend(me, them);
		befriend(me, you);
		int count = notes().size();
		waitShown(chat, "forward me").findViewById(R.id.message_text).performLongClick();
		// btnCopy1 starts ContactListActivity; picking a row and confirming forwards the message.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnCopy1).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		com.jalridor.hmsh.contact.ContactListActivity contacts = Robolectric.buildActivity(com.jalridor.hmsh.contact.ContactListActivity.class, pick).setup().get();
		pickRow(contacts, R.id.listview, them.publishedname);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ChatApi.Note n = waitStored(count + 1);
		assertEquals("forward me", n.message);
		// The copy goes into me's conversation with them, not into this one.
		assertEquals(ChatApi.contactDoc(TestSupport.server().store, me.id_user, them.id_user, false).docId, n.docId);
		assertTrue(contacts.isFinishing());
		android.widget.Adapter rows = ((ListView) chat.findViewById(R.id.UserList)).getAdapter();
		int here = 0;
		// Only message items are counted; the copy went to the other conversation, so this chat
		// holds just one.
		for (int i = 0; i < rows.getCount(); i++) {
			here += rows.getItem(i) instanceof ChatForumInfo ? 1 : 0;
		}
		assertEquals("only the original stays in this chat", 1, here);
		post(you, "addComment_base64.php", "docId=" + doc.docId + "&fileName=images.jpeg", "{\"imageData\":\"" + jpeg() + "\"}");
		final ListView list = (ListView) chat.findViewById(R.id.UserList);
		// The row count before the picture arrives. The forwarded text later brings it to before +
		// 2.
		final int before = list.getAdapter().getCount();
		TestSupport.waitFor("a picture", () -> list.getAdapter().getCount() == before + 1);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.icon).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnCopy1).performClick();
		// The static field's current object is kept. The wait below ends once the field holds a
		// different object, meaning the picture has been read.
		final String read = com.jalridor.hmsh.contact.ContactListActivity.base64string;
		contacts = Robolectric.buildActivity(com.jalridor.hmsh.contact.ContactListActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		TestSupport.waitFor("the picture read", () -> com.jalridor.hmsh.contact.ContactListActivity.base64string != read);
		pickRow(contacts, R.id.listview, them.publishedname);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// count + 3 covers the forwarded text, the other user's picture, then the forwarded
		// picture, which lands in the same doc as the first forward.
		n = waitStored(count + 3);
		assertEquals("image/jpeg", n.mime);
		assertEquals(notes().get(count).docId, n.docId);
		waitShown(chat, "forward me").findViewById(R.id.message_text).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnCopy1).performClick();
		contacts = Robolectric.buildActivity(com.jalridor.hmsh.contact.ContactListActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		pickRow(contacts, R.id.listview, you.publishedname);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Forwarding into this chat's own doc gives note count + 4, and the chat must show the
		// text twice.
		assertEquals(doc.docId, waitStored(count + 4).docId);
		TestSupport.waitFor("forwarded into this chat once", () -> {
			int copies = 0;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				copies += item instanceof ChatForumInfo && "forward me".equals(((ChatForumInfo) item).getMessage()) ? 1 : 0;
			}
			return copies == 2 && list.getAdapter().getCount() == before + 2;
		});
	}

	/** Picks you to forward to what the user long-pressed in the chat, as the Forward button and contact list do. */
	private void forward(ChatActivity chat, View pressed) {
		final String read = com.jalridor.hmsh.contact.ContactListActivity.base64string;
		pressed.performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnCopy1).performClick();
		final Intent pick = shadowOf(chat).getNextStartedActivity();
		Activity contacts = Robolectric.buildActivity(com.jalridor.hmsh.contact.ContactListActivity.class, pick).setup().get();
		// Text forwards carry no img extra and go on at once; a picture forward waits until the
		// static base64 field changes.
		TestSupport.waitFor("the picture read", () -> pick.getStringExtra("img") == null
				|| com.jalridor.hmsh.contact.ContactListActivity.base64string != read);
		// The confirmation dialog is left open for callers to press.
		pickRow(contacts, R.id.listview, you.publishedname);
	}

	/** The rows of the chat that show a failed send, by their text if they have no mime, else by mime. */
	private static java.util.Map<String, View> failed(ListView list) {
		java.util.Map<String, View> failed = new java.util.HashMap<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ChatForumInfo item = (ChatForumInfo) list.getAdapter().getItem(i);
			// Each row is built fresh to read its failure icon. Two failed rows with the same key
			// keep only the later one.
			View v = list.getAdapter().getView(i, null, list);
			if (v.findViewById(R.id.failure_icon) != null && v.findViewById(R.id.failure_icon).getVisibility() == View.VISIBLE) {
				failed.put(item.getMime() == null ? item.getMessage() : item.getMime(), v);
			}
		}
		return failed;
	}

	@Test
	public void aFailedForwardIntoTheOpenChatIsResent() throws Exception {
		ChatActivity chat = chat("forward me");
		befriend(me, you);
		// A place with Gate and a plain picture from the other user give three kinds to forward:
		// text, picture and place.
		post(you, "addComment_base64.php", "docId=" + doc.docId + "&fileName=map.jpeg&xy=116.39%2039.91&intzoom=15&comment=Gate",
				"{\"imageData\":\"" + jpeg() + "\"}");
		post(you, "addComment_base64.php", "docId=" + doc.docId + "&fileName=images.jpeg", "{\"imageData\":\"" + jpeg() + "\"}");
		int count = notes().size();
		// The plain picture is the newest note, so its row is found by id; the place's row is
		// found by its Gate text.
		View[] pressed = { waitShown(chat, "forward me").findViewById(R.id.message_text),
				waitSaved(chat, notes().get(count - 1)).findViewById(R.id.icon), waitShown(chat, "Gate").findViewById(R.id.icon) };
		final ListView list = (ListView) chat.findViewById(R.id.UserList);
		String sid = chat.getSessionId(), owner = null;
		for (int i = 1; i <= pressed.length; i++) {
			forward(chat, pressed[i - 1]);
			// The session is removed once, after the first contact list is set up. Later passes
			// keep the saved owner, since removing it again would return null.
			owner = owner == null ? TestSupport.server().store.sessions.remove(sid) : owner;
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			final int n = i;
			// Each forward adds one more failed row: 1, 2, then 3.
			TestSupport.waitFor(n + " failed", () -> failed(list).size() == n);
		}
		java.util.Map<String, View> failed = failed(list);
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("forward me", "image/jpeg", "application/mysqlgeo")), failed.keySet());
		assertTrue(shows(failed.get("application/mysqlgeo"), "Gate"));
		TestSupport.server().store.sessions.put(sid, owner);
		for (View v : failed.values()) {
			v.performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Each resend must add exactly one note before the next one is made.
			waitStored(++count);
		}
		TestSupport.waitFor("resent", () -> failed(list).isEmpty());
		java.util.Set<String> resent = new java.util.HashSet<>();
		// The last three notes are the resends, each summed up as mime, message, width and
		// longitude.
		for (ChatApi.Note n : notes().subList(count - 3, count)) {
			resent.add(n.mime + " " + n.message + " " + n.imageW + " " + n.longitude);
		}
		// The text has an empty mime and no width, both pictures keep jpeg()'s width of 40, and
		// the place keeps Gate and 116.39.
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(" forward me null null", "image/jpeg  40 null",
				"application/mysqlgeo Gate 40 116.39")), resent);
		// count already includes the three resends, so equality shows that none was stored twice.
		assertEquals("each sent once", count, notes().size());
	}

	/** Messages shown in an open chat are read: leaving it, the chat list and the Messages tab count only a closed chat's. */
	@Test
	public void messagesShownInAnOpenChatAreRead() throws Exception {
		ChatActivity chat = chat("one");
		User other = user();
		// A second conversation, with a third user, stays closed while messages arrive.
		ChatApi.Doc closed = ChatApi.contactDoc(TestSupport.server().store, me.id_user, other.id_user, true);
		for (String said : new String[] { "two", "three" }) {
			post(other, "addComment.php", "docId=" + closed.docId, "{\"crmk\":\"" + said + "\"}");
			post(you, "addComment.php", "docId=" + doc.docId, "{\"crmk\":\"" + said + "\"}");
			// Each word goes to both docs. The wait on the open chat makes sure it has arrived
			// before the next word.
			waitShown(chat, said);
		}
		chat.getActionBar().getCustomView().findViewById(R.id.back_linner).performClick();
		ChatNewFrangment tab = RecentChatsJobsTest.messages(main, 2);
		TestSupport.waitFor("only the closed chat's row with a count", () -> {
			java.util.Map<String, String> counts = new java.util.HashMap<>();
			for (int i = 0; i < tab.adapter.getCount(); i++) {
				counts.put(tab.adapter.getItem(i).getDocId(), tab.adapter.getItem(i).getBubbleText());
			}
			// The open chat's row must have an empty bubble and the closed chat's row 2, for "two"
			// and "three".
			return "".equals(counts.get(doc.docId)) && "2".equals(counts.get(closed.docId));
		});
		TestSupport.waitFor("the tab counting the closed chat's alone", () -> "2".contentEquals(main.viewFont_count.getText()));
		ChatActivity opened = open(main, R.id.listView1, other.publishedname, ChatActivity.class);
		waitShown(opened, "three");
		// Opening the closed chat clears its stored bubble count.
		assertEquals("", com.jalridor.hmsh.chatnew.db.DataBaseHelper.getDatabaseHelper(main).getStudentDao().queryForEq("docId", closed.docId).get(0).getBubbleText());
	}

	@Test
	public void shareAPictureFromAnotherApp() throws Exception {
		chat("send me the photo");
		befriend(me, you);
		Robolectric.setupContentProvider(TestSupport.Media.class, MediaStore.AUTHORITY);
		photo(new File(Environment.getExternalStorageDirectory(), "77.jpg"));
		int count = notes().size();
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/77"));
		// The share intent is resolved through the package manager, as Android would choose the
		// receiving screen, and addressed to that class.
		android.content.pm.ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
		share.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
		com.jalridor.hmsh.contact.ContactListActivity contacts = Robolectric.buildActivity(com.jalridor.hmsh.contact.ContactListActivity.class, share).setup().get();
		// Picking you and confirming sends the shared picture into their existing conversation.
		pickRow(contacts, R.id.listview, you.publishedname);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ChatApi.Note n = waitStored(count + 1);
		assertEquals(doc.docId, n.docId);
		assertEquals("image/jpeg", n.mime);
		assertEquals("64", n.imageW);
		final Intent[] opened = new Intent[1];
		// After the upload, the contact list opens ChatActivity with that doc as the "to" extra.
		TestSupport.waitFor("the chat opened", () -> (opened[0] = shadowOf(contacts).getNextStartedActivity()) != null);
		assertEquals(ChatActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals(doc.docId, opened[0].getStringExtra("to"));
	}

	private static void befriend(User a, User b) {
		// Appends b to a's friend list, creating the list on first use; calling again for the same
		// pair adds b a second time.
		TestSupport.server().store.part(stubserver.FriendsApi.Data.class).friends.computeIfAbsent(a.id_user, k -> new java.util.ArrayList<>()).add(b.id_user);
	}

	@Test
	public void chatWithTheStoreAboutGoods() throws Exception {
		me = user();
		main = chatTab(me);
		// ll_weiyinggou opens the mall tab, whose web view receives the chat link.
		main.findViewById(R.id.ll_weiyinggou).performClick();
		stubserver.WebPages.Goods goods = stubserver.WebPages.GOODS.values().iterator().next();
		String sid = new SessionManager(main).getUserDetails().get(SessionManager.KEY_SESSIONID);
		// The goods page is fetched directly with the app's session id, and its chat link is
		// handed to the web view client as if tapped.
		String page = new String(new URL(TestSupport.server().site() + "/estores/mall/goods?id=" + goods.id + "&session_id=" + sid)
				.openStream().readAllBytes(), StandardCharsets.UTF_8);
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]*action=chat[^\"]*)\"").matcher(page);
		assertTrue(link.find());
		final android.webkit.WebView web = (android.webkit.WebView) main.findViewById(R.id.video_webview);
		// fromHtml turns entities such as &amp; in the href back into plain characters.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, android.text.Html.fromHtml(link.group(1)).toString());
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final TextView title = (TextView) chat.getActionBar().getCustomView().findViewById(R.id.textView_title);
		TestSupport.waitFor("the store's name", () -> "Mall".equals(title.getText().toString()));
		assertEquals(goods.name, ((TextView) chat.findViewById(R.id.textViewContent_chat)).getText().toString());
		assertEquals(goods.price, ((TextView) chat.findViewById(R.id.good_price)).getText().toString());
		chat.findViewById(R.id.goods_url).performClick();
		assertTrue(shadowOf(chat).getNextStartedActivity().getStringExtra("url").endsWith("goods?id=" + goods.id));
		send(chat, "is it in stock?");
		// waitStored(1) needs the store to hold exactly one note, so this message must be the only
		// one; its doc has appid "7".
		ChatApi.Note n = waitStored(1);
		assertEquals("7", TestSupport.server().store.part(ChatApi.Data.class).docs.get(n.docId).appid);
		waitShown(chat, "is it in stock?");
	}

	@Test
	public void aNoticeChatShowsItsNoticeHeader() throws Exception {
		me = user();
		main = chatTab(me);
		main.findViewById(R.id.ll_assist).performClick();
		final android.app.Fragment[] assist = new android.app.Fragment[1];
		// Waits for an AssistFragment that has a view, because the tab may attach it later.
		TestSupport.waitFor("the assistant", () -> {
			for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
				assist[0] = f instanceof com.jalridor.hmsh.fragment.AssistFragment && f.getView() != null ? f : assist[0];
			}
			return assist[0] != null;
		});
		final android.webkit.WebView web = (android.webkit.WebView) assist[0].getView().findViewById(R.id.video_webview);
		TestSupport.waitFor("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
		String sid = new SessionManager(main).getUserDetails().get(SessionManager.KEY_SESSIONID);
		// The session id is appended with "&", which assumes the loaded URL already has a query.
		String page = new String(new URL(shadowOf(web).getLastLoadedUrl() + "&session_id=" + sid).openStream().readAllBytes(), StandardCharsets.UTF_8);
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\">Notice calendar</a>").matcher(page);
		assertTrue(page, link.find());
		// &amp; in the href becomes & before the client sees it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&"));
		final Activity cal = Robolectric.buildActivity(com.jalridor.hmsh.calendar.CalendarNewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestSupport.waitFor("the notices", () -> cal.findViewById(R.id.lv_dayTask) != null);
		cal.findViewById(R.id.btn_notice_liebiao).performClick();
		ListView notices = (ListView) cal.findViewById(R.id.lv_listTask);
		View notice = notices.getAdapter().getView(0, null, notices);
		String said = ((TextView) notice.findViewById(R.id.contentHtml_textView)).getText().toString();
		notice.findViewById(R.id.item_linerLayout).performClick();
		Intent opened = shadowOf(cal).getNextStartedActivity();
		// The task doc's place is set before the chat opens, so its header must show paiSheDi
		// followed by "Studio 4".
		TestSupport.server().store.part(stubserver.TaskApi.TaskData.class).docs.get(opened.getStringExtra("to")).data.put("loc_locname", "Studio 4");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
		final TextView body = (TextView) chat.findViewById(R.id.contentHtml_textView);
		TestSupport.waitFor("the notice", () -> body.getText().length() > 0);
		assertEquals(said, body.getText().toString());
		assertEquals(chat.getString(R.string.paiSheDi) + "Studio 4", ((TextView) chat.findViewById(R.id.schedule_textView)).getText().toString());
		// The time must end in hh:mm:ss.
		assertTrue(((TextView) chat.findViewById(R.id.datetime_textView)).getText().toString().matches(".*\\d\\d:\\d\\d:\\d\\d"));
		chat.findViewById(R.id.ll_lookposition).performClick();
		Intent place = shadowOf(chat).getNextStartedActivity();
		assertEquals(com.jalridor.hmsh.myaddress.LocationActivity.class.getName(), place.getComponent().getClassName());
		// xy must be two numbers separated by one space.
		assertTrue(place.getStringExtra("xy").matches("[-.\\d]+ [-.\\d]+"));
		chat.findViewById(R.id.ll_looknote).performClick();
		assertNotNull(shadowOf(chat).getNextStartedActivity().getStringExtra("url"));
		chat.findViewById(R.id.imageViewIcon).performClick();
		assertEquals(ImagePaperBigActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void groupSettings() throws Exception {
		me = user();
		you = user();
		User them = user();
		final ChatApi.Doc group = ChatApi.newDoc(TestSupport.server().store, "1", "", me.id_user, java.util.Arrays.asList(me.id_user, you.id_user, them.id_user));
		main = chatTab(me);
		ChatActivity chat = open(main, R.id.listView1, you.publishedname, ChatActivity.class);
		chat.getActionBar().getCustomView().findViewById(R.id.imageView_linner).performClick();
		com.jalridor.hmsh.chatmsg.ChatMsgGroupActivity settings = Robolectric.buildActivity(com.jalridor.hmsh.chatmsg.ChatMsgGroupActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		// Five grid cells: the three members plus add and remove.
		TestSupport.waitFor("three members, add and remove", () -> settings.findViewById(R.id.gridView) != null
				&& ((android.widget.GridView) settings.findViewById(R.id.gridView)).getAdapter().getCount() == 5);
		final ListView rows = (ListView) settings.findViewById(R.id.listview_main);
		// The list has header views, so rows are taken from the wrapped adapter: row 0 renames the
		// group and row 2 holds the mute switch.
		final android.widget.ListAdapter own = ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		own.getView(0, null, rows).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.group_name)).setText("Film crew");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The new name reaches both the backend doc and the open chat's title.
		TestSupport.waitFor("renamed", () -> "Film crew".equals(group.subject));
		assertEquals("Film crew", ((TextView) chat.getActionBar().getCustomView().findViewById(R.id.textView_title)).getText().toString());
		((android.widget.CompoundButton) own.getView(2, null, rows).findViewById(R.id.sb_ios)).setChecked(false);
		TestSupport.waitFor("muted", () -> group.muted.contains(me.id_user));
	}

	/** Taps the row of an AdapterView that shows text, as its item listener sees it. */
	private static void pickRow(Activity screen, int list, String text) {
		final android.widget.AdapterView<?> l = (android.widget.AdapterView<?>) screen.findViewById(list);
		final int[] at = { -1 };
		TestSupport.waitFor("a row showing " + text, () -> {
			// Stops at the first matching row.
			for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
				if (shows(l.getAdapter().getView(i, null, l), text)) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		// Clicks a fresh row with its position and the position as id, so the list's item listener
		// runs as it would for a tap.
		l.performItemClick(l.getAdapter().getView(at[0], null, l), at[0], at[0]);
	}

	/**
	 * A message sent through ChatActivity is stored, pushed over XMPP to the other user's
	 * ChatMsgService and fetched into their chat. One device plays both phones: the sender's chat
	 * stays open while the sender signs out (the broadcast the app's logout sends) and the other
	 * user signs in.
	 */
	@Test
	public void aMessageReachesTheOtherUserOverXmpp() throws Exception {
		ChatActivity chat = chat("ping");
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("pong over xmpp");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.stopservice"));
		// After the broadcast the service's static instance is null, and the still-open chat has
		// started LoginActivity.
		TestSupport.waitFor("signed out", () -> ChatMsgService.chatMsgService == null);
		assertEquals(LoginActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		// you signs in on the same device, and chatTab builds a new service because the old
		// instance is gone.
		ChatNewActivity other = chatTab(you);
		// me's chat, still open with the typed text, sends after the sign-out.
		chat.findViewById(R.id.btn_send).performClick();
		// notes().size() is read before the wait starts, so this waits for one new note.
		final ChatApi.Note n = waitStored(notes().size() + 1);
		assertEquals("pong over xmpp", n.message);
		NotificationManager nm = (NotificationManager) other.getSystemService(Context.NOTIFICATION_SERVICE);
		// The other user's service posts a notification whose text ends with the message.
		TestSupport.waitFor("pushed to the other user", () -> nm.getActiveNotifications().length > 0
				&& String.valueOf(shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText()).endsWith("pong over xmpp"));
		View row = waitShown(open(other, R.id.listView1, me.publishedname, ChatActivity.class), "pong over xmpp");
		// message_text1 is the sender-name view of incoming rows, as in readAConversation.
		assertNotNull("shown as the other user's", row.findViewById(R.id.message_text1));
	}
}
