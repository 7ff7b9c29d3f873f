/*
 * Bottom sheet that is shown as soon as it is constructed. The camera choice makes a "myimage"
 * folder on external storage, names a file after the current time in milliseconds and stores that
 * path in IssueNewsActivity.path before starting the camera with request 0, so that the result
 * handler can find the file. The album choice opens IssueNewsGroupPhotoActivity, and every choice,
 * cancel included, dismisses the sheet.
 */
package com.jalridor.hmsh.issuenews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalridor.hmsh.R;

import java.io.File;

/**
 * The sheet that adds a picture to a new post: a photo taken now, which IssueNewsActivity picks
 * up from its path (request 0), or pictures from the album.
 */
public class PopupWindows extends PopupWindow {

	public PopupWindows(final Activity activity, LinearLayout parent) {
		super(activity);
		View view = View.inflate(activity, R.layout.popup_windows, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background together with focusable and outside-touchable lets a touch
		// outside the sheet close it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setFocusable(true);
		setOutsideTouchable(true);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);

		view.findViewById(R.id.popup_windows_camera).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				File dir = new File(Environment.getExternalStorageDirectory(), "myimage");
				dir.mkdirs();
				File file = new File(dir, System.currentTimeMillis() + ".jpg");
				// The path is stored before the camera starts, because the camera writes to this
				// file and returns no path in its result.
				IssueNewsActivity.path = file.getPath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				activity.startActivityForResult(intent, 0);
				dismiss();
			}
		});
		view.findViewById(R.id.popup_windows_album).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Started without a request code, so no result comes back to the activity from
				// this choice.
				activity.startActivity(new Intent(activity, IssueNewsGroupPhotoActivity.class));
				dismiss();
			}
		});
		view.findViewById(R.id.popup_windows_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
