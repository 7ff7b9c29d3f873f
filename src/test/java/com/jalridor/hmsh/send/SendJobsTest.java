/*
 * Checks the send flow: what a user picks from the gallery or the video list is handed back to the
 * screen that asked for it. In the photo test, SelectTargetActivity needs at least one picture
 * before bt_sure does anything. Two gallery images then go to DealPictureActivity, where the first
 * is rotated and given a remark. After the confirm dialog, the images come back on the result
 * intent with the flag "image". In the video test, a row is put in the MediaStore, chosen in
 * SelectVideoActivity, and returned as a VideoBean.
 */
package com.jalridor.hmsh.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.collect.CollectJobsTest;
import com.jalridor.hmsh.contactgroup.HorizontalListView;
import com.jalridor.hmsh.send.bean.ImageBean;
import com.jalridor.hmsh.send.bean.VideoBean;

@RunWith(RobolectricTestRunner.class)
public class SendJobsTest {

	@Test
	public void aGalleryPhotoIsTurnedRemarkedAndHandedBack() throws IOException {
		// Two images are put in the gallery so that the picker has two to select at positions 0
		// and 1.
		CollectJobsTest.gallery("cat.jpg", "dog.jpg");
		ActivityController<SelectTargetActivity> picker = Robolectric.buildActivity(SelectTargetActivity.class).setup();
		SelectTargetActivity target = picker.get();
		// Tapping bt_sure with nothing chosen must only toast choose_picture and start no screen.
		target.findViewById(R.id.bt_sure).performClick();
		assertEquals(target.getString(R.string.choose_picture), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(target).getNextStartedActivity());
		target.findViewById(R.id.bt_album).performClick();
		CollectJobsTest.pick(target, 0, 1);
		// The intent that SelectTargetActivity starts for the remark screen is passed through
		// CollectJobsTest.delivered before DealPictureActivity is built from it.
		Intent next = CollectJobsTest.delivered(shadowOf(target).getNextStartedActivity());
		DealPictureActivity deal = Robolectric.buildActivity(DealPictureActivity.class, next).setup().get();
		// two held: the picker is asked for the seven left
		((HorizontalListView) deal.findViewById(R.id.listView)).performItemClick(null, 2, 0);
		assertEquals(7, shadowOf(deal).getNextStartedActivityForResult().intent.getIntExtra("key_max", 0));
		// The rotate tap comes before sending, so the file handed back is the turned copy the
		// asserts below check.
		deal.findViewById(R.id.iv_title_rotate).performClick();
		((EditText) deal.findViewById(R.id.et_remark)).setText("Asleep");
		deal.findViewById(R.id.tv_send).performClick();
		// Sending asks for confirmation first; the confirm button in the latest dialog is what
		// finishes the remark screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.settingConfirmRelogin).performClick();
		assertTrue(deal.isFinishing());

		// Bringing the picker back to the front, as Android does once the remark screen closes, is
		// the step after which the picker is expected to have finished with its result set.
		picker.pause().stop().restart();
		assertTrue(target.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(target).getResultCode());
		Intent result = CollectJobsTest.delivered(shadowOf(target).getResultIntent());
		assertEquals("image", result.getStringExtra("flag"));
		@SuppressWarnings("unchecked")
		List<ImageBean> images = (List<ImageBean>) result.getSerializableExtra("images");
		assertEquals(2, images.size());
		// Only the first image was on screen when the remark was typed, so the remark is checked
		// on element 0.
		assertEquals("Asleep", images.get(0).getMark());
		File turned = new File(images.get(0).getImageUri());
		// The turned image must be a copy written under a directory named send, and it must not be
		// empty.
		assertEquals("send", turned.getParentFile().getName());
		assertTrue(turned.length() > 0);
	}

	@Test
	public void aChosenVideoIsHandedBack() throws IOException {
		// The ContentValues describe one video file, named walk.mp4 and stored under Movies/, in
		// the MediaStore the app queries.
		ContentValues v = new ContentValues();
		v.put(MediaStore.Video.Media.DISPLAY_NAME, "walk.mp4");
		v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		v.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
		SelectTargetActivity target = Robolectric.buildActivity(SelectTargetActivity.class).setup().get();
		target.findViewById(R.id.bt_selectVideo).performClick();
		// bt_selectVideo starts the video list for a result, so the test builds
		// SelectVideoActivity from that very intent.
		ShadowActivity.IntentForResult asked = shadowOf(target).getNextStartedActivityForResult();
		SelectVideoActivity videos = Robolectric.buildActivity(SelectVideoActivity.class, asked.intent).setup().get();
		// Idling the main looper for 100 ms lets work posted by the list's setup run before the
		// grid is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GridView grid = (GridView) videos.findViewById(R.id.gridView);
		// Exactly one child is expected, since only one video was inserted above.
		TestSupport.waitFor("the videos", () -> grid.getChildCount() == 1);
		// The row's display text is the file name followed by a dash.
		assertEquals("walk.mp4-", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_displayname)).getText().toString());
		// Tapping iv2 in the row selects the video, and tv_send returns it on the result intent
		// under the key "video".
		grid.getChildAt(0).findViewById(R.id.iv2).performClick();
		videos.findViewById(R.id.tv_send).performClick();
		Intent result = CollectJobsTest.delivered(shadowOf(videos).getResultIntent());
		VideoBean video = (VideoBean) result.getSerializableExtra("video");
		assertEquals("walk.mp4", video.getDisplayName());
		// The path is passed as the failure message, and it must lie under the Movies directory
		// used when the row was inserted.
		assertTrue(video.getPath(), video.getPath().contains("/Movies/walk"));
	}
}
