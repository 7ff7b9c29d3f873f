/*
 * Single-choice list of three resource labels. The label equal to the extra "text" starts checked,
 * and a tap returns the tapped label and closes. The result is the label's text, not an index, so
 * the caller must match it against the same resource strings.
 */
package com.jalridor.hmsh.issuenews;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.hmsh.R;

import java.util.Arrays;

/**
 * Picks who may see a new post. The extra "text" is the label chosen so far; a tap returns the
 * picked label (Public, Private or somebody_see) as "result", which IssueNewsActivity maps to its
 * value.
 */
public class WhoLookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_who_look);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText(getString(R.string.who_can_see));
		actionBar.getCustomView().findViewById(R.id.back_actionBar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back finishes without setting a result, so the caller sees RESULT_CANCELED and
				// keeps its current choice.
				finish();
			}
		});

		final String[] labels = { getString(R.string.Public), getString(R.string.Private), getString(R.string.somebody_see) };
		ListView listView = (ListView) findViewById(R.id.listView_whoLook);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
		// indexOf gives -1 when "text" is missing or matches no label, and then nothing is
		// checked; text equal to the Private label checks row 1.
		int checked = Arrays.asList(labels).indexOf(getIntent().getStringExtra("text"));
		if (checked >= 0) {
			listView.setItemChecked(checked, true);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The list has no header rows, so position indexes labels directly.
				intent.putExtra("result", labels[position]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
