/*
 * Drives the app's album screens end to end under Robolectric against a stub server. Each test
 * seeds an album in the server's store and signs a user in. It follows a link on the assistant web
 * page to an album, caption, cover, crop, manage or upload screen, acts on it, then checks the
 * store's album records. Tests share the stub server's store, the static
 * AssistFragment.video_webview and static fields of CollectOnlyReadActivity and
 * CollectUploadActivity. Screens a test opens are built by hand from the Intent the previous
 * screen started.
 */
package com.jalridor.hmsh.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.fragment.AssistFragment;
import com.jalridor.hmsh.fragment.MallJobsTest;
import com.jalridor.hmsh.issuenews.IssueNewsGroupPhotoActivity;
import com.photoselector.ui.PhotoSelectorActivity;

import stubserver.CollectApi;
import stubserver.Store;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class CollectJobsTest {

	/** A PNG picture of one colour. */
	static byte[] png(int rgb) throws IOException {
		// Fills a 40x30 image pixel by pixel with the one colour; PNG is lossless, so the stored
		// picture keeps exactly that colour.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** An album of the user on the server, a photo for each date given; the first photo is its cover. */
	static CollectApi.Album album(User u, String name, String... dates) throws IOException {
		Store store = TestSupport.server().store;
		CollectApi.Album a = new CollectApi.Album();
		// Ids come from the store's own counters per kind, so they don't clash with ids the server
		// hands out itself.
		a.collect_id = store.next("collect");
		a.creatoruserid = Integer.parseInt(u.id_user);
		a.col_subject = name;
		// The album's date is its first photo's date, so at least one date must be given; an empty
		// list throws here.
		a.enterdate = dates[0];
		for (int i = 0; i < dates.length; i++) {
			CollectApi.Elem e = new CollectApi.Elem();
			e.id = store.next("collectelem");
			e.collect_id = a.collect_id;
			e.sortorder = i + 1;
			e.creatoruserid = a.creatoruserid;
			// Each photo gets its own colour, e.g. the second gets 0x204080 * 2 = 0x408100, so
			// each stored image differs from the others.
			e.wfemltableid = Integer.parseInt(store.putImage("image/png", png(0x204080 * (i + 1))));
			e.enterdate = dates[i];
			a.elems.add(e);
		}
		// The cover is the first photo's image id, set after the loop so that photo exists.
		a.wfemltableid = a.elems.get(0).wfemltableid;
		// Only once put in the store under its id as text does the album become visible to the
		// server.
		store.part(CollectApi.CollectData.class).albums.put(String.valueOf(a.collect_id), a);
		return a;
	}

	/** Signs the user in, opens the assistant tab and taps the link with this text; returns the Intent it starts. */
	static Intent assistantLink(User u, String text) {
		ChatNewActivity shell = TestSupport.signIn(u);
		// A one-slot array lets the lambda below hand the fetched address back out.
		String[] url = new String[1];
		// Waits until the signed-in session holds the assistant page address, since the tab can't
		// be checked against it before then.
		TestSupport.waitFor("the assistant's address", () -> (url[0] = new SessionManager(shell).getUserDetails()
				.get(SessionManager.KEY_ASSIST_PAGE_URL)) != null);
		shell.findViewById(R.id.ll_assist).performClick();
		// Waits until the web view has loaded exactly that address, so the page fetched next is
		// the assistant's own.
		TestSupport.waitFor("the assistant page", () -> AssistFragment.video_webview != null
				&& url[0].equals(shadowOf(AssistFragment.video_webview).getLastLoadedUrl()));
		WebView web = AssistFragment.video_webview;
		// Fetches the page's HTML from the stub server to find the link whose text matches.
		String page = MallJobsTest.fetch(shadowOf(web).getLastLoadedUrl());
		assertNull(MallJobsTest.tap(web, MallJobsTest.link(page, text)));
		// Returns the Intent the tap made the shell start, or null if it started none.
		return shadowOf(shell).getNextStartedActivity();
	}

	/** The texts of the rows the album screen shows: a date, or "[" + the cells' photo count + "]". */
	static List<String> rows(Activity screen) {
		// Only children laid out right now are read. A row with a visible date text gives that
		// text. A row whose date text exists but is hidden gives its visible cell count. Rows
		// without that view, such as list headers, are skipped. Example: photos on 05-01 at 10:00
		// and 11:00 and on 05-03 give "2024-05-01", "[2]", "2024-05-03", "[1]".
		ListView list = (ListView) screen.findViewById(R.id.read_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView time = (TextView) row.findViewById(R.id.tv_read_time);
			if (time != null && time.getVisibility() == View.VISIBLE) {
				rows.add(time.getText().toString());
			} else if (time != null) {
				int n = 0;
				for (int id : new int[] { R.id.one, R.id.two, R.id.three, R.id.four }) {
					n += row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
				}
				rows.add("[" + n + "]");
			}
		}
		return rows;
	}

	@Test
	public void assistantLinkShowsTheAlbumByDate() throws IOException {
		User u = TestSupport.newUser("13800001115", "pw1115");
		CollectApi.Album a = album(u, "Trip", "2024-05-01 10:00:00", "2024-05-01 11:00:00", "2024-05-03 09:00:00");
		Intent next = assistantLink(u, "Trip (3)");
		assertEquals(CollectOnlyReadActivity.class.getName(), next.getComponent().getClassName());
		CollectOnlyReadActivity screen = Robolectric.buildActivity(CollectOnlyReadActivity.class, next).setup().get();
		// Three photos on two days give a date row and a cell row for each day, four rows in all.
		TestSupport.waitFor("the photos", () -> rows(screen).size() == 4);
		assertEquals(List.of("2024-05-01", "[2]", "2024-05-03", "[1]"), rows(screen));
	}

	/** The Intent as the started activity gets it: its extras copied through a Parcel, as Android does. */
	public static Intent delivered(Intent sent) {
		// Writing and reading back through a Parcel keeps only extras that survive parceling, so a
		// screen built from the copy sees what a real start would give it.
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		// The read must start from the beginning of what was just written.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Opens the album from the assistant page; its screen shows the photos in this many rows. */
	static ActivityController<CollectOnlyReadActivity> openAlbum(User u, CollectApi.Album a, int rows) {
		// The assistant page's link text is the album name followed by its photo count in
		// brackets, e.g. "Trip (3)".
		Intent next = assistantLink(u, a.col_subject + " (" + a.elems.size() + ")");
		// setup runs the screen through create, start and resume; the controller is returned so a
		// test can drive its lifecycle later.
		ActivityController<CollectOnlyReadActivity> screen = Robolectric.buildActivity(CollectOnlyReadActivity.class, next).setup();
		TestSupport.waitFor("the photos", () -> rows(screen.get()).size() == rows);
		return screen;
	}

	/** The cell of photo n (0-based) of a row of the album screen. */
	static View cell(Activity screen, int row, int n) {
		ListView list = (ListView) screen.findViewById(R.id.read_listview);
		int[] cells = { R.id.one, R.id.two, R.id.three, R.id.four };
		// Skips the list's header views, so row 0 is the first row after them; n picks one of the
		// four cells, 0 to 3.
		return list.getChildAt(list.getHeaderViewsCount() + row).findViewById(cells[n]);
	}

	@Test
	public void aPhotoFullScreenGetsACaptionBecomesTheCoverAndIsDeleted() throws IOException {
		User u = TestSupport.newUser("13800001116", "pw1116");
		// Three photos on one day make two rows, a date row and one cell row, so cell 1 of row 1
		// is the second photo and the pager reads "2/3".
		CollectApi.Album a = album(u, "Lake", "2024-05-01 10:00:00", "2024-05-01 11:00:00", "2024-05-01 12:00:00");
		CollectOnlyReadActivity screen = openAlbum(u, a, 2).get();
		cell(screen, 1, 1).performClick();
		Intent next = delivered(shadowOf(screen).getNextStartedActivity());
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, next).setup().get();
		TextView indicator = (TextView) pager.findViewById(R.id.indicator);
		assertEquals("2/3", indicator.getText().toString());

		// The caption is typed into the edit field and saved, then checked both on screen and in
		// the store's photo record.
		pager.findViewById(R.id.bottom_middle).performClick();
		((TextView) pager.findViewById(R.id.et_mark)).setText("Swans");
		pager.findViewById(R.id.iv_save).performClick();
		TestSupport.waitFor("the caption", () -> "Swans".contentEquals(((TextView) pager.findViewById(R.id.tv_mark1)).getText()));
		assertEquals("Swans", a.elems.get(1).subject);

		// Making the shown photo the cover sets the album screen's static tableId and the album's
		// cover in the store to that photo's image id.
		pager.findViewById(R.id.bottom_left).performClick();
		TestSupport.waitFor("the cover", () -> CollectOnlyReadActivity.tableId == a.elems.get(1).wfemltableid);
		assertEquals(a.wfemltableid, CollectOnlyReadActivity.tableId);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		pager.findViewById(R.id.bottom_right).performClick();
		// The id is read before deleting, since the photo leaves the list afterwards.
		int deleted = a.elems.get(1).id;
		ShadowDialog.getLatestDialog().findViewById(R.id.settingConfirmRelogin).performClick();
		// With the middle photo gone, the pager shows the photo that followed it as the second of
		// two.
		TestSupport.waitFor("the deletion", () -> "2/2".equals(indicator.getText().toString()));
		assertEquals(2, a.elems.size());
		assertTrue(a.elems.stream().noneMatch(e -> e.id == deleted));
	}

	@Test
	public void deletingTheLastPhotoLeavesAnEmptyAlbumToUploadInto() throws IOException {
		User u = TestSupport.newUser("13800001120", "pw1120");
		// A single photo gives a date row and a cell row, so it sits at cell 0 of row 1.
		CollectApi.Album a = album(u, "Snow", "2024-05-01 10:00:00");
		ActivityController<CollectOnlyReadActivity> album = openAlbum(u, a, 2);
		CollectOnlyReadActivity screen = album.get();
		cell(screen, 1, 0).performClick();
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
				delivered(shadowOf(screen).getNextStartedActivity())).setup().get();
		pager.findViewById(R.id.bottom_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.settingConfirmRelogin).performClick();
		TestSupport.waitFor("the pager closed", pager::isFinishing);
		assertTrue(a.elems.isEmpty());
		// The album screen is paused, stopped and brought back as after returning from the pager;
		// only then does it show its no-photo layout.
		album.pause().stop().restart().start().resume();
		TestSupport.waitFor("the empty album", () -> screen.findViewById(R.id.ll_nophoto).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.iv_upload).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(IssueNewsGroupPhotoActivity.class.getName(), next.getComponent().getClassName());
		// The upload sheet is told to add into this existing album through its flag and the
		// album's id.
		assertEquals("upload-2", next.getStringExtra("flag"));
		assertEquals(String.valueOf(a.collect_id), next.getStringExtra("collect_id"));
	}

	@Test
	public void aCroppedPhotoReplacesTheOldOne() throws IOException {
		User u = TestSupport.newUser("13800001117", "pw1117");
		CollectApi.Album a = album(u, "Hill", "2024-05-01 10:00:00", "2024-05-01 11:00:00");
		CollectOnlyReadActivity screen = openAlbum(u, a, 2).get();
		cell(screen, 1, 1).performClick();
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
				delivered(shadowOf(screen).getNextStartedActivity())).setup().get();
		// The pager's title control starts the crop screen, whose Intent is copied as delivery
		// would copy it.
		pager.findViewById(R.id.title_linner).performClick();
		Intent next = delivered(shadowOf(pager).getNextStartedActivity());
		// External storage must read as mounted before the crop screen is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CollectCropActivity crop = Robolectric.buildActivity(CollectCropActivity.class, next).setup().get();
		crop.findViewById(R.id.iv_cut).performClick();
		View frame = crop.findViewById(R.id.cropimage);
		// Draws the crop frame once onto a bitmap of its own size, so the view has drawn before
		// the crop is confirmed.
		frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
		// The old image id is kept to show the crop stored a new image rather than rewriting the
		// old one.
		int old = a.elems.get(1).wfemltableid;
		crop.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
		TestSupport.waitFor("the replaced photo", crop::isFinishing);
		// The pager closes along with the crop screen, and the album keeps the same photo count.
		assertTrue(pager.isFinishing());
		assertEquals(2, a.elems.size());
		assertTrue(a.elems.get(1).wfemltableid != old);
		assertTrue(TestSupport.server().store.images.get(String.valueOf(a.elems.get(1).wfemltableid)).data.length > 0);
	}

	@Test
	public void manageSetsTheCoverAndDeletesTheSelectedPhotos() throws IOException {
		User u = TestSupport.newUser("13800001118", "pw1118");
		CollectApi.Album a = album(u, "Park", "2024-05-01 10:00:00", "2024-05-01 11:00:00", "2024-05-01 12:00:00");
		CollectOnlyReadActivity screen = openAlbum(u, a, 2).get();
		// The album screen's title control opens the manage screen.
		screen.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		CollectManageActivity manage = Robolectric.buildActivity(CollectManageActivity.class, next).setup().get();
		// Runs the main looper's pending tasks so the manage grid is filled before its rows are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) manage.findViewById(R.id.grid_manage);
		// Selects the second photo: cell two of the first row after the headers.
		list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.two).performClick();
		TestSupport.waitFor("one selected", () -> manage.findViewById(R.id.ll_manage).getVisibility() == View.VISIBLE);
		manage.findViewById(R.id.ll_manage_setting).performClick();
		// Waits past the progress dialog to the dialog that follows setting the cover.
		TestSupport.waitFor("the cover", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof com.jalridor.hmsh.common.CustomProgressDialog));
		assertEquals(a.elems.get(1).wfemltableid, a.wfemltableid);

		// Selecting all makes the delete control appear; deleting after confirming removes every
		// photo from the store's album.
		manage.findViewById(R.id.ll_select).performClick();
		TestSupport.waitFor("all selected", () -> manage.findViewById(R.id.ll_delete).getVisibility() == View.VISIBLE);
		manage.findViewById(R.id.ll_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.settingConfirmRelogin).performClick();
		TestSupport.waitFor("the deletion", () -> manage.getString(R.string.delete_photo_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.elems.isEmpty());
	}

	/** Puts these pictures in the device's gallery (MediaStore), each a JPEG file where the gallery keeps it. */
	public static void gallery(String... names) throws IOException {
		// The MediaStore external volume is used only with storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < names.length; i++) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, names[i]);
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			// Reads back the file path the MediaStore chose for the new entry, then writes a real
			// JPEG there, making the parent folders first.
			try (Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				c.moveToFirst();
				File f = new File(c.getString(0));
				f.getParentFile().mkdirs();
				BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
				// One white pixel at (i, i) makes each file's content differ from the others.
				image.setRGB(i, i, 0xffffff);
				ImageIO.write(image, "jpg", f);
			}
		}
	}

	/** Ticks the pictures at these rows of the photo picker the opener started, and hands its answer back. */
	public static void pick(Activity opener, int... rows) {
		// The picker was started for a result, so its Intent is read from that record.
		ShadowActivity.IntentForResult asked = shadowOf(opener).getNextStartedActivityForResult();
		// Drops the same start from the plain list, so a later getNextStartedActivity on the
		// opener returns what it starts after the picker answers.
		shadowOf(opener).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, asked.intent).setup().get();
		// The code reads the picker's first content child as holding the confirm control at index
		// 0 and the picture list at index 1.
		ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		ListView list = (ListView) content.getChildAt(1);
		for (int row : rows) {
			// Each row index is used as the child, the position and the id of the click.
			list.performItemClick(list.getChildAt(row), row, row);
		}
		content.getChildAt(0).performClick();
		// Hands the picker's result code and Intent back to the opener as its activity result.
		shadowOf(opener).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void photosPickedFromTheGalleryAreUploadedIntoTheAlbum() throws IOException {
		User u = TestSupport.newUser("13800001119", "pw1119");
		CollectApi.Album a = album(u, "Beach", "2024-05-01 10:00:00");
		CollectOnlyReadActivity.activity = null; // no album screen open, as in a fresh process
		Intent next = assistantLink(u, "Add photos to Beach (1)");
		IssueNewsGroupPhotoActivity sheet = Robolectric.buildActivity(IssueNewsGroupPhotoActivity.class, next).setup().get();
		// The gallery is filled before the local-photo button is tapped, so the picker finds the
		// three pictures.
		gallery("sand.jpg", "sea.jpg", "sky.jpg");
		sheet.findViewById(R.id.button_localtion_photo).performClick();
		// Ticks the first and third pictures, so two photos are uploaded.
		pick(sheet, 0, 2);
		next = shadowOf(sheet).getNextStartedActivity();
		CollectUploadActivity upload = Robolectric.buildActivity(CollectUploadActivity.class, next).setup().get();
		upload.findViewById(R.id.bt_upload).performClick();
		// Moves the main looper 50 ms ahead so steps the upload screen posts with a delay get to
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Done only when the album holds three photos and the upload screen's static counter
		// reports two successes.
		TestSupport.waitFor("the uploads", () -> a.elems.size() == 3 && CollectUploadActivity.imageUploadSuccessNum == 2);
		assertEquals("images.jpg", a.elems.get(2).wffilename);
		assertTrue(TestSupport.server().store.images.get(String.valueOf(a.elems.get(2).wfemltableid)).data.length > 0);
		View goLook = upload.getActionBar().getCustomView().findViewById(R.id.title_linner);
		assertEquals(View.VISIBLE, goLook.getVisibility());
		goLook.performClick();
		next = shadowOf(upload).getNextStartedActivity();
		CollectOnlyReadActivity album = Robolectric.buildActivity(CollectOnlyReadActivity.class, next).setup().get();
		TestSupport.waitFor("the album", () -> rows(album).size() == 4);
		// The seeded photo stays under its own date, and the two new ones come under the label for
		// today.
		assertEquals(List.of("2024-05-01", "[1]", album.getString(R.string.collect_util_today), "[2]"), rows(album));
	}
}
