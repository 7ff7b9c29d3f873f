/*
 * Edits work on editTags, a new list holding the same Tag objects as the opener's tags. Captions
 * typed here therefore never enter the opener's list, but tapping a chip flips isSel on the shared
 * objects even if the screen is then left without saving. Save turns the chip states into a change
 * set and sends it with tagsSetObject. The session's Domain, SessionId and IdUser are read once in
 * onCreate.
 */
package com.jalridor.hmsh.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.custom.FlowLayout;
import com.jalridor.hmsh.inter_face.DoneListener;
import com.jalridor.hmsh.model.BaseResult;
import com.jalridor.hmsh.model.TagsGetResult;
import com.jalridor.hmsh.model.TagsSetObjectRequest;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Edits the user's hobby tags (extra "actionBarTitle"). The opener hands its tags in the static
 * tags, all selected: a tap on a tag unselects or selects it, new captions are typed in. Save
 * adds the new selected captions, removes the unselected tags, and tells doneListener, which
 * reloads the tags.
 */
public class EditTagActivity extends Activity {
	/** The user's tags, shared with the opener. */
	public static ArrayList<TagsGetResult.Tag> tags;
	/** Told when the tags were saved. */
	public static DoneListener doneListener;

	private WPService restService;
	private String sessionId;
	private String idUser;
	private WaitDialog waitDialog;
	private FlowLayout flowLayout_tags;
	private EditText editText_tag;
	/** The opener's tags followed by the captions typed in here. */
	private ArrayList<TagsGetResult.Tag> editTags = new ArrayList<TagsGetResult.Tag>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tag);
		SessionManager session = new SessionManager(getApplicationContext());
		sessionId = session.getUserDetails().get("SessionId");
		idUser = session.getUserDetails().get("IdUser");
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL)
				.setEndpoint(session.getUserDetails().get("Domain")).build();
		restService = restAdapter.create(WPService.class);
		waitDialog = new WaitDialog(this);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		TextView textView_title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		textView_title.setText(getIntent().getStringExtra("actionBarTitle"));
		TextView textView_title11 = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title11);
		textView_title11.setText(getString(R.string.Save));
		LinearLayout back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout title_linner = (LinearLayout) actionBar.getCustomView().findViewById(R.id.title_linner);
		title_linner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTags();
			}
		});

		// With no tags handed in, the screen starts empty.
		if (tags != null) {
			editTags.addAll(tags);
		}
		flowLayout_tags = (FlowLayout) findViewById(R.id.flowLayout_tags);
		editText_tag = (EditText) findViewById(R.id.editText_tag);
		Button button_addTag = (Button) findViewById(R.id.button_addTag);
		button_addTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String caption = editText_tag.getText().toString().trim();
				// Blank or whitespace-only input is ignored. A caption already shown is not
				// checked for, so it is added again as a second chip.
				if (caption.length() == 0) {
					return;
				}
				TagsGetResult.Tag tag = new TagsGetResult.Tag();
				tag.keywordcaption = caption;
				// New chips start selected, so they are saved unless tapped off first.
				tag.isSel = true;
				editTags.add(tag);
				editText_tag.setText("");
				showTags();
			}
		});
		showTags();
	}

	private void showTags() {
		// The whole layout is rebuilt from editTags. Each chip's listener captures its own Tag, so
		// a tap changes exactly that tag.
		flowLayout_tags.removeAllViews();
		for (final TagsGetResult.Tag tag : editTags) {
			View view = View.inflate(this, R.layout.listview_personinfo_gridviewitem, null);
			Button tag_button = (Button) view.findViewById(R.id.tag_button);
			tag_button.setText(tag.keywordcaption);
			final ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_mark);
			iv_mark.setVisibility(tag.isSel ? View.VISIBLE : View.INVISIBLE);
			tag_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap flips the flag and only this chip's mark, without rebuilding the
					// layout.
					tag.isSel = !tag.isSel;
					iv_mark.setVisibility(tag.isSel ? View.VISIBLE : View.INVISIBLE);
				}
			});
			flowLayout_tags.addView(view);
		}
	}

	private void saveTags() {
		TagsSetObjectRequest request = new TagsSetObjectRequest();
		request.userid = idUser;
		for (TagsGetResult.Tag tag : editTags) {
			// A tag without keywordtagid exists only here, and one with an id is already stored.
			// For example, with stored A (id 5) and B (id 7), B tapped off and "golf" typed in,
			// the request adds ["golf"] and removes ["7"]. A typed chip that was tapped off is not
			// sent.
			if (tag.keywordtagid == null && tag.isSel) {
				request.add_keywordcaptions.add(tag.keywordcaption);
			} else if (tag.keywordtagid != null && !tag.isSel) {
				request.remove_keywordtagids.add(tag.keywordtagid);
			}
		}
		// With nothing to add or remove, the screen closes without a network call, and
		// doneListener is not told.
		if (request.add_keywordcaptions.isEmpty() && request.remove_keywordtagids.isEmpty()) {
			finish();
			return;
		}
		// The dialog is stopped in both callbacks, so it never stays up after the reply.
		waitDialog.startProgressDialog(getString(R.string.Saving));
		restService.tagsSetObject(sessionId, request, new Callback<BaseResult>() {
			@Override
			public void success(BaseResult result, Response response) {
				waitDialog.stopProgressDialog();
				// isSuccess is compared through Boolean.TRUE, so a null value counts as a failure.
				if (result != null && Boolean.TRUE.equals(result.isSuccess)) {
					Toast.makeText(getApplicationContext(), getString(R.string.edit_success), Toast.LENGTH_SHORT).show();
					if (doneListener != null) {
						doneListener.jobDone();
					}
					// Only a successful save closes the screen; on failure it stays open with the
					// edits kept, so the user can save again.
					finish();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.edit_fail), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				waitDialog.stopProgressDialog();
				Toast.makeText(getApplicationContext(), getString(R.string.edit_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
