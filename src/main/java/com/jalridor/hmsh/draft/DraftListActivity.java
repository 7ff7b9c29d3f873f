/*
 * Reads every row of the issueinfo table through DatabaseHelperIssueInfo, shows the rows in a
 * two-line list, and reads them again each time the screen comes back. State is shared with other
 * screens through static fields. noReadDraftNum is reset to 0 here and saved to the session, and a
 * tapped draft reaches IssueNewsActivity in its static draftIssueInfo. setupFragmentListener is
 * told to redraw its draft count after a delete.
 */
package com.jalridor.hmsh.draft;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.inter_face.DoneListener;
import com.jalridor.hmsh.issuenews.IssueNewsActivity;
import com.jalridor.hmsh.ormlite.news.DatabaseHelperIssueInfo;
import com.jalridor.hmsh.ormlite.news.IssueInfo;
import com.jalridor.hmsh.setup.SetupFragment;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * The drafts that IssueNewsActivity saved in the issueinfo table, newest first. A tap goes on
 * writing the draft in IssueNewsActivity; a long tap deletes it. Opening the list marks the drafts
 * read (noReadDraftNum, which IssueNewsActivity counts up when it saves a new one).
 */
public class DraftListActivity extends Activity {
	public static DoneListener listenerFragment;
	public static int noReadDraftNum = 0;
	public static SetupFragment setupFragmentListener;
	private Dao<IssueInfo, Integer> issueInfoDao;
	private List<IssueInfo> drafts;
	private ArrayAdapter<IssueInfo> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draft_list);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText(getString(R.string.Drafts));
		actionBar.getCustomView().findViewById(R.id.back_actionBar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Zeroed on every open and written to the session as well, so the stored count agrees.
		noReadDraftNum = 0;
		new SessionManager(getApplicationContext()).setNoReadDraftNumToSession(String.valueOf(noReadDraftNum));
		try {
			issueInfoDao = DatabaseHelperIssueInfo.getDatabaseHelper(this).getStudentDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		ListView listView = (ListView) findViewById(R.id.lv_listView);
		// textView_empty is shown in place of the list while there are no drafts.
		listView.setEmptyView(findViewById(R.id.textView_empty));
		adapter = new ArrayAdapter<IssueInfo>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super fills text1 with the item's toString, which the lines below overwrite.
				View view = super.getView(position, convertView, parent);
				IssueInfo info = getItem(position);
				// A draft with blank text shows the picture_only string on the first line; the
				// second line shows its saved date and time.
				String text = info.getEnterText();
				((TextView) view.findViewById(android.R.id.text1)).setText(text == null || text.trim().length() == 0 ? getString(R.string.picture_only) : text);
				((TextView) view.findViewById(android.R.id.text2)).setText(info.getDateTime());
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The draft and this activity reach IssueNewsActivity through its static fields,
				// not the intent; the extra "from" marks the request as coming from this list.
				IssueNewsActivity.draftIssueInfo = drafts.get(position);
				IssueNewsActivity.draftListListener = DraftListActivity.this;
				Intent intent = new Intent(DraftListActivity.this, IssueNewsActivity.class);
				intent.putExtra("from", "DraftListActivity");
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(DraftListActivity.this).setMessage(getString(R.string.sure_delete))
						.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// position is the row pressed when the dialog opened; drafts is
								// read only when the positive button is tapped.
								deleteDraft(drafts.get(position));
							}
						}).setNegativeButton(getString(R.string.Cancel), null).show();
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every return, so a draft saved again from IssueNewsActivity shows its new text.
		queryDrafts();
	}

	private void queryDrafts() {
		try {
			drafts = issueInfoDao.queryForAll();
			// Reverses the order that queryForAll returns, so the last stored row is shown first.
			Collections.reverse(drafts);
			// The adapter keeps its own list of rows, so it is cleared before the new rows are
			// added.
			adapter.clear();
			adapter.addAll(drafts);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void deleteDraft(IssueInfo info) {
		try {
			issueInfoDao.delete(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reads the table again after the delete, even when the delete failed, so the list shows
		// what the table holds.
		queryDrafts();
		// setupFragmentListener must be set before any delete, since it is called with no null
		// check.
		setupFragmentListener.refreshDraftNumView();
	}
}
