/*
 * Tests writing and publishing feed posts through IssueNewsActivity and the screens it opens for
 * results. Robolectric only records the intents an activity starts, so compose, choose and
 * albumPhoto each build the child screen from the recorded intent, act on it, and hand its result
 * code and intent back through receiveResult. post then looks up on the stub server what the
 * compose screen sent. The tests cover a photo post commented on by another user, a reminder and
 * place that do not leak into the next post, the draft menu on back, an empty post, a draft saved
 * and published later, and sharing.
 */
package com.jalridor.hmsh.issuenews;

import static com.jalridor.hmsh.TestSupport.signIn;
import static com.jalridor.hmsh.TestSupport.waitFor;
import static com.jalridor.hmsh.news.FeedScreens.clickRow;
import static com.jalridor.hmsh.news.FeedScreens.open;
import static com.jalridor.hmsh.news.FeedScreens.openFeed;
import static com.jalridor.hmsh.news.FeedScreens.row;
import static com.jalridor.hmsh.news.FeedScreens.segment;
import static com.jalridor.hmsh.news.FeedScreens.started;
import static com.jalridor.hmsh.news.FeedScreens.text;
import static com.jalridor.hmsh.news.FeedScreens.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.ShellJobsTest;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.draft.DraftListActivity;
import com.jalridor.hmsh.news.NewsActivity;
import com.jalridor.hmsh.news.NewsListFragment;
import com.jalridor.hmsh.news.FeedScreens;
import com.jalridor.hmsh.setup.MeJobsTest;
import com.jalridor.hmsh.setup.SetupFragment;
import com.photoselector.ui.PhotoSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import stubserver.CollectApi;
import stubserver.FeedApi;
import stubserver.FriendsApi;
import stubserver.TaskApi;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class IssueNewsJobsTest {

	/** Opens the compose screen from the feed's "+" and types the text. */
	static IssueNewsActivity compose(NewsListFragment feed, String text) {
		IssueNewsActivity issue = open(feed.getView().findViewById(R.id.imageView_plus), IssueNewsActivity.class);
		ShadowActivity shadow = shadowOf(issue);
		// The text button opens the enter-text screen for a result. That screen is built as
		// IssueNewEnterTextActivity from the recorded intent, its title tap confirms the text, and
		// its result is handed back so the compose screen shows it.
		issue.placeholderFragment.btn_enterText.performClick();
		ShadowActivity.IntentForResult req = shadow.getNextStartedActivityForResult();
		EnterTextActivity enter = Robolectric.buildActivity(IssueNewEnterTextActivity.class, req.intent).setup().get();
		((EditText) enter.findViewById(R.id.editText_enter)).setText(text);
		enter.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
		shadow.receiveResult(req.intent, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());
		return issue;
	}

	/** The post the server stored with this text. */
	static FeedApi.Post post(String text) {
		// Returns the first stored post whose subject equals the text, and fails the test if none
		// does.
		for (FeedApi.Post p : TestSupport.server().store.part(FeedApi.FeedData.class).posts) {
			if (p.msubject.equals(text)) {
				return p;
			}
		}
		throw new AssertionError("no post " + text);
	}

	@Test
	public void publishAPostWithAPhotoThatAnotherUserSeesAndComments() throws Exception {
		// The gallery is seeded with "walk.jpg" so albumPhoto can pick it by the name "walk".
		FeedScreens.gallery("walk.jpg");
		User a = TestSupport.newUser("13900000701", "pw701");
		User b = TestSupport.newUser("13900000702", "pw702");
		ChatNewActivity mainA = signIn(a);
		NewsListFragment feedA = openFeed(mainA);
		IssueNewsActivity issue = compose(feedA, "Spring walk");
		albumPhoto(issue, "walk");

		issue.findViewById(R.id.button_send).performClick();
		started(NewsSendSuccessActivity.class);
		FeedApi.Post post = post("Spring walk");
		// The post's album on the server must hold exactly one element, the photo.
		assertEquals(1, TestSupport.server().store.part(CollectApi.CollectData.class).albums.get(post.collect_id).elems.size());

		ChatNewActivity mainB = signIn(b);
		NewsListFragment feedB = openFeed(mainB);
		View row = segment(feedB, 0, "Spring walk");
		NewsActivity detail = open(row.findViewById(R.id.ll_commit), NewsActivity.class);
		InputMethodManager keyboard = (InputMethodManager) detail.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opening the comment control must bring up the soft keyboard before the comment is typed.
		waitFor("the keyboard", () -> shadowOf(keyboard).isSoftInputVisible());
		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("Lovely");
		detail.findViewById(R.id.btn_send).performClick();
		// The comment is awaited first on the server post and then in the detail screen's list.
		waitFor("the comment", () -> !post.comments.isEmpty());
		waitFor("the comment in the list", () -> row((ListView) detail.findViewById(R.id.lv_listView), "Lovely") != null);
		detail.finish();
		// Once the detail screen is finished, the first user's feed row must read a count of one
		// comment.
		row = waitForRow(feedB, "Spring walk");
		assertEquals("1 " + mainB.getString(R.string.num_comments), text(row, R.id.textView_numComment));
	}

	/** Opens a picker screen of the compose screen from its row, lets pick act on it, and hands its answer back. */
	static void choose(IssueNewsActivity issue, int opener, Consumer<Activity> pick) throws Exception {
		issue.findViewById(opener).performClick();
		ShadowActivity.IntentForResult req = shadowOf(issue).getNextStartedActivityForResult();
		// The picker class is loaded from the recorded intent's component, so any screen the row
		// opens can be built.
		Class<? extends Activity> type = Class.forName(req.intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, req.intent).setup().get();
		pick.accept(screen);
		shadowOf(issue).receiveResult(req.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	static Intent send(IssueNewsActivity issue) {
		issue.findViewById(R.id.button_send).performClick();
		return started(NewsSendSuccessActivity.class);
	}

	@Test
	public void remindChosenFriendsAtAPlaceAndTheNextPostStartsClean() throws Exception {
		User a = TestSupport.newUser("13900000711", "pw711");
		User b = TestSupport.newUser("13900000712", "pw712");
		FriendsApi.Data friends = TestSupport.server().store.part(FriendsApi.Data.class);
		// The friendship is stored only under the author's id, which is enough for the author's
		// remind list.
		friends.friends.put(a.id_user, new ArrayList<>(Arrays.asList(b.id_user)));
		ChatNewActivity main = signIn(a);
		NewsListFragment feed = openFeed(main);
		Consumer<Activity> remindB = remind -> {
			ListView list = (ListView) remind.findViewById(R.id.listView_remind);
			waitFor("the friends", () -> row(list, b.publishedname) != null);
			clickRow(list, b.publishedname);
			remind.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
		};
		IssueNewsActivity issue = compose(feed, "Picnic plan");
		// Choosing somebody_see leads to visibility "4" on the stored post.
		choose(issue, R.id.ll_whoLook, who -> clickRow((ListView) who.findViewById(R.id.listView_whoLook),
				who.getString(R.string.somebody_see)));
		choose(issue, R.id.ll_remind, remindB);
		choose(issue, R.id.ll_position, place -> {
			ListView list = (ListView) place.findViewById(R.id.listView_position);
			waitFor("the places", () -> row(list, "中心公园南门") != null);
			clickRow(list, "中心公园南门");
		});
		send(issue);
		FeedApi.Post first = post("Picnic plan");
		assertEquals("4", first.visibility);
		// The reminder's targets are awaited rather than asserted, so their update may come after
		// the send returns.
		waitFor("the reminder", () -> first.targets.contains(b.id_user));
		assertEquals("中心公园南门", first.loc_shopname);

		issue = compose(feed, "Second plan");
		choose(issue, R.id.ll_remind, remindB);
		send(issue);
		FeedApi.Post second = post("Second plan");
		waitFor("the reminder", () -> second.targets.contains(b.id_user));
		// The second post picks the reminder again but no place, and both of its place fields must
		// be empty.
		assertEquals("", second.loc_shopname + second.loc_locname);
	}

	/** A photo from the album: the sheet, the picker's answer. */
	private static void albumPhoto(IssueNewsActivity issue, String name) {
		// The add-image button opens a sheet, whose album entry starts the group-photo screen. Its
		// local-photo button opens PhotoSelectorActivity for a result.
		issue.findViewById(R.id.iv_addImg).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_windows_album).performClick();
		IssueNewsGroupPhotoActivity photos = Robolectric.buildActivity(IssueNewsGroupPhotoActivity.class,
				started(IssueNewsGroupPhotoActivity.class)).setup().get();
		photos.findViewById(R.id.button_localtion_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(photos).getNextStartedActivityForResult();
		PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, pick.intent).setup().get();
		// The picker's layout is read by position: child 1 of its first content child is the photo
		// list, and child 0 confirms the choice.
		ViewGroup sheet = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		clickRow((ListView) sheet.getChildAt(1), name);
		sheet.getChildAt(0).performClick();
		shadowOf(photos).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The group-photo screen finishes once it has received the picker's answer.
		assertTrue(photos.isFinishing());
	}

	@Test
	public void picturesWithoutTextAreOfferedTheDraftMenu() throws Exception {
		FeedScreens.gallery("pond.jpg");
		NewsListFragment feed = openFeed(signIn(TestSupport.newUser("13900000803", "pw803")));
		IssueNewsActivity issue = open(feed.getView().findViewById(R.id.imageView_plus), IssueNewsActivity.class);
		albumPhoto(issue, "pond");
		// With a photo but no text, back starts the draft menu and leaves the compose screen open.
		issue.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		started(IssueNewListMenuActivity.class);
		assertFalse(issue.isFinishing());
	}

	@Test
	public void anEmptyPostIsNotSentAndClosesWithoutTheDraftMenu() {
		ChatNewActivity main = signIn(TestSupport.newUser("13900000802", "pw802"));
		NewsListFragment feed = openFeed(main);
		IssueNewsActivity issue = open(feed.getView().findViewById(R.id.imageView_plus), IssueNewsActivity.class);
		// The task-doc count is taken before the send so the test can show that nothing was
		// stored.
		int docs = TestSupport.server().store.part(TaskApi.TaskData.class).docs.size();
		issue.findViewById(R.id.button_send).performClick();
		// An empty send only shows the input_content toast, and back then closes the screen
		// without starting the draft menu.
		assertEquals(issue.getString(R.string.input_content), ShadowToast.getTextOfLatestToast());
		issue.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(issue.isFinishing());
		assertNull(shadowOf(issue).getNextStartedActivity());
		assertEquals(docs, TestSupport.server().store.part(TaskApi.TaskData.class).docs.size());
	}

	@Test
	public void saveADraftAndPublishItLater() throws Exception {
		ChatNewActivity main = signIn(TestSupport.newUser("13900000801", "pw801"));
		NewsListFragment feed = openFeed(main);
		IssueNewsActivity issue = compose(feed, "Half a thought");
		choose(issue, R.id.ll_whoLook, who -> clickRow((ListView) who.findViewById(R.id.listView_whoLook),
				who.getString(R.string.Private)));
		issue.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		IssueNewListMenuActivity menu = Robolectric.buildActivity(IssueNewListMenuActivity.class,
				started(IssueNewListMenuActivity.class)).setup().get();
		// Saving from the draft menu finishes the compose screen.
		menu.findViewById(R.id.button_save).performClick();
		assertTrue(issue.isFinishing());

		CommonField.newsListFragment = null; // as in a new process, where the feed is not opened first
		// A new shell is opened with the first shell's intent, and the draft list is reached from
		// the Me tab.
		ChatNewActivity later = TestSupport.openShell(main.getIntent());
		SetupFragment me = MeJobsTest.meTab(later);
		ListView settings = (ListView) me.getView().findViewById(R.id.listView_personinfo);
		DraftListActivity drafts = MeJobsTest.open(MeJobsTest.tapRow(later, settings, me.getString(R.string.Drafts)),
				DraftListActivity.class);
		clickRow((ListView) drafts.findViewById(R.id.lv_listView), "Half a thought");
		IssueNewsActivity again = Robolectric.buildActivity(IssueNewsActivity.class, started(IssueNewsActivity.class))
				.setup().get();
		// Opening the draft restores its text and its Private visibility, which is stored as "2"
		// once sent.
		assertEquals("Half a thought", again.placeholderFragment.btn_enterText.getText().toString());
		assertEquals(again.getString(R.string.Private), text(again.getWindow().getDecorView(), R.id.textView_publishLevel));
		NewsSendSuccessActivity done = Robolectric.buildActivity(NewsSendSuccessActivity.class, send(again)).setup().get();
		assertEquals("2", post("Half a thought").visibility);
		done.getActionBar().getCustomView().findViewById(R.id.back_actionBar).performClick();
		waitFor("the feed", () -> ShellJobsTest.shown(later, NewsListFragment.class));
		drafts = MeJobsTest.open(MeJobsTest.tapRow(later, settings, me.getString(R.string.Drafts)), DraftListActivity.class);
		// After publishing, the draft is gone from the list.
		assertNull(row((ListView) drafts.findViewById(R.id.lv_listView), "Half a thought"));
	}

	@Test
	public void shareThePublishedPostAndGoBackToMyPosts() {
		ChatNewActivity main = signIn(TestSupport.newUser("13900000901", "pw901"));
		NewsListFragment feed = openFeed(main);
		IssueNewsActivity issue = compose(feed, "Fresh bread");
		issue.findViewById(R.id.button_send).performClick();
		NewsSendSuccessActivity done = Robolectric.buildActivity(NewsSendSuccessActivity.class,
				started(NewsSendSuccessActivity.class)).setup().get();
		done.findViewById(R.id.button_share).performClick();
		// The share button starts a chooser whose wrapped intent carries the post text as
		// EXTRA_TEXT.
		Intent chooser = started("the chooser", i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Fresh bread", share.getStringExtra(Intent.EXTRA_TEXT));
		done.getActionBar().getCustomView().findViewById(R.id.back_actionBar).performClick();
		assertTrue(done.isFinishing());
		// Going back selects the feed's third segment, which must show the new post.
		assertTrue(feed.segmentView.getTextView3().isSelected());
		waitForRow(feed, "Fresh bread");
	}
}
