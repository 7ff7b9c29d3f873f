package com.jalridor.hmsh.news;

import static com.jalridor.hmsh.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.TestSupport;
import com.jalridor.hmsh.common.CommonField;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Predicate;

import stubserver.CollectApi;
import stubserver.FeedApi;
import stubserver.Store;
import stubserver.TaskApi;
import stubserver.User;

/** The feed screens as the tests drive them: the feed tab, its rows, and screens opened from a click. */
public final class FeedScreens {
	private FeedScreens() {
	}

	/** Opens the feed tab of the shell and waits for its first page (the merchants' list). */
	public static NewsListFragment openFeed(ChatNewActivity main) {
		CommonField.newsListFragment = null;
		main.findViewById(R.id.ll_dong).performClick();
		waitFor("the feed tab", () -> CommonField.newsListFragment != null
				&& list(CommonField.newsListFragment).getAdapter() != null);
		return CommonField.newsListFragment;
	}

	/** Picks a segment (0 friends, 1 merchants, 2 me) and waits until a row shows the text. */
	public static View segment(NewsListFragment feed, int position, String text) {
		TextView[] tabs = { feed.segmentView.getTextView1(), feed.segmentView.getTextView2(),
				feed.segmentView.getTextView3() };
		tabs[position].performClick();
		return waitForRow(feed, text);
	}

	public static ListView list(NewsListFragment feed) {
		return (ListView) feed.getView().findViewById(R.id.lv_listView);
	}

	/** Runs the looper until a row of the feed list shows the text, and returns that row's view. */
	public static View waitForRow(NewsListFragment feed, String text) {
		final View[] found = new View[1];
		waitFor("a row with " + text, () -> (found[0] = row(list(feed), text)) != null);
		return found[0];
	}

	/** The row view (built by the list's adapter) whose text contains the given text, or null. */
	public static View row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			if (shows(v, text)) {
				return v;
			}
		}
		return null;
	}

	/** Taps the row of the list that shows the text, as a user does. */
	public static void clickRow(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			if (shows(v, text)) {
				list.performItemClick(v, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString().contains(text);
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (shows(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Runs the looper until the app starts a screen of the type (earlier starts are passed over). */
	public static Intent started(Class<? extends Activity> type) {
		return started(type.getSimpleName(), i -> i.getComponent() != null
				&& i.getComponent().getClassName().equals(type.getName()));
	}

	/** Runs the looper until the app starts an Intent that matches (earlier starts are passed over). */
	public static Intent started(String what, Predicate<Intent> matches) {
		final Intent[] next = new Intent[1];
		waitFor("the start of " + what, () -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (matches.test(i)) {
					next[0] = i;
					return true;
				}
			}
			return false;
		});
		return next[0];
	}

	/** A new JPEG picture in the device's gallery (MediaStore), as a camera leaves one. */
	public static Uri gallery(String name) throws IOException {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File file;
		try (Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			file = new File(c.moveToFirst() ? c.getString(0) : null);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return uri;
	}

	/** A post of the user, stored on the backend as its publishing leaves it (a submitted doc), with an album of pictures. */
	public static FeedApi.Post post(User u, String text, int pictures) {
		Store store = TestSupport.server().store;
		FeedApi.Post p = new FeedApi.Post();
		p.formdocid = String.valueOf(store.next("doc"));
		p.senderid = u.id_user;
		p.msubject = text;
		p.date = p.changedate = "2024-05-01 10:00:00";
		if (pictures > 0) {
			CollectApi.Album a = new CollectApi.Album();
			a.collect_id = store.next("collect");
			a.creatoruserid = Integer.parseInt(u.id_user);
			for (int i = 1; i <= pictures; i++) {
				CollectApi.Elem e = new CollectApi.Elem();
				e.id = store.next("collectelem");
				e.collect_id = a.collect_id;
				e.sortorder = i;
				e.wfemltableid = Integer.parseInt(store.putImage("image/png", new byte[] { (byte) i }));
				e.picwidth = e.picheight = 64;
				a.elems.add(e);
			}
			a.wfemltableid = a.elems.get(0).wfemltableid;
			p.collect_id = String.valueOf(a.collect_id);
			store.part(CollectApi.CollectData.class).albums.put(p.collect_id, a);
		}
		p.seq = store.next("post");
		store.part(FeedApi.FeedData.class).posts.add(p);
		TaskApi.Doc doc = new TaskApi.Doc();
		doc.docId = p.formdocid;
		doc.appid = p.appid;
		doc.senderid = u.id_user;
		doc.state = "submitted";
		doc.data.put("msubject", text);
		store.part(TaskApi.TaskData.class).docs.put(doc.docId, doc);
		return p;
	}

	/** Clicks the view and builds the screen of the Intent that the click starts. */
	public static <T extends Activity> T open(View click, Class<T> type) {
		click.performClick();
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}
}
