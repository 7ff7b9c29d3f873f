/*
 * The picked picture goes from the gallery Uri to a file path, then to a scaled bitmap, then to a
 * copy written to storage, and that copy is encoded as base64. Both statics are reset in onCreate,
 * so nothing left from an earlier opening reaches the post screen, which reads them after the
 * result comes back.
 */
package com.jalridor.hmsh.news;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.common.AndroidMethod;

import java.io.IOException;

/**
 * Writes a comment on a post, with an optional picture from the gallery. Send returns RESULT_OK
 * with the text in "result" and the picture, base64, in the static uploadBuffer. Back sets
 * finishBack, so the post screen sends nothing.
 */
public class EnterTextActivity extends Activity {
	/**
	 * Request code of the gallery pick; onActivityResult ignores every result that does not carry
	 * it.
	 */
	private static final int SELECT_PICTURE = 2;

	/** True when the screen was left without sending. */
	public static boolean finishBack;
	/** The picked picture, base64; null for a comment without one. */
	public static String uploadBuffer;

	private EditText editText_comment;
	private ImageView imageView_picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_enter_text);
		// Reset before anything else, so a back press or a comment with no picture leaves them
		// false and null.
		finishBack = false;
		uploadBuffer = null;

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		TextView textView_title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		textView_title.setText(getString(R.string.Comments));
		TextView textView_title11 = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title11);
		textView_title11.setText(getString(R.string.send));
		LinearLayout back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		LinearLayout title_linner = (LinearLayout) actionBar.getCustomView().findViewById(R.id.title_linner);
		title_linner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The text is sent as typed, so an empty comment still returns RESULT_OK with "".
				intent.putExtra("result", editText_comment.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		editText_comment = (EditText) findViewById(R.id.editText_comment);
		imageView_picture = (ImageView) findViewById(R.id.imageView_picture);
		Button button_picture = (Button) findViewById(R.id.button_picture);
		button_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// The chosen picture arrives in onActivityResult under SELECT_PICTURE.
				startActivityForResult(intent, SELECT_PICTURE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or foreign result changes nothing: the preview and uploadBuffer keep any
		// earlier pick.
		if (requestCode != SELECT_PICTURE || resultCode != RESULT_OK || data == null) {
			return;
		}
		String path = AndroidMethod.getImagePath(this, data.getData());
		if (path == null) {
			return;
		}
		try {
			Bitmap bit = AndroidMethod.getimage(path);
			// A bitmap that cannot be read gives a null path, which goes through the same
			// IOException and toast as a failed write.
			String sdPicPath = bit == null ? null : AndroidMethod.writeSD(bit);
			if (sdPicPath == null) {
				throw new IOException("cannot read " + path);
			}
			// A later successful pick replaces both the preview and uploadBuffer.
			imageView_picture.setImageBitmap(bit);
			uploadBuffer = AndroidMethod.changBase64(sdPicPath);
			if (uploadBuffer == null) {
				throw new IOException("cannot read " + sdPicPath);
			}
		} catch (IOException e) {
			// On any read failure only this toast shows, and the screen stays open so another
			// picture can be picked.
			Toast.makeText(this, getString(R.string.image_cant_display), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through back(), so it sets the same flags and result as the
		// action bar arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The post screen reads the result Intent, so one is returned here too. */
	private void back() {
		// Leaving without sending also drops any picture already picked.
		finishBack = true;
		uploadBuffer = null;
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
}
