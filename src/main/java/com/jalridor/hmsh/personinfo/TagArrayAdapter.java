/*
 * Shows the hobby tags as chips in a list that only displays them: ArrayAdapter supplies the count
 * and the items, and getView draws each one. The selection mark in the shared chip layout is
 * hidden here, unlike in EditTagActivity, where it shows whether a tag is selected.
 */
package com.jalridor.hmsh.personinfo;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.model.TagsGetResult;

import java.util.ArrayList;

/**
 * The hobby tags as chips; the special "edit" chip gets the edit background.
 */
public class TagArrayAdapter extends ArrayAdapter<TagsGetResult.Tag> {

	private Activity activity;

	public TagArrayAdapter(Activity activity, ArrayList<TagsGetResult.Tag> tags) {
		super(activity, R.layout.listview_personinfo_gridviewitem, tags);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh chip is inflated on every call, so the edit
		// background and white text of a spec chip can never carry over to an ordinary one.
		View view = activity.getLayoutInflater().inflate(R.layout.listview_personinfo_gridviewitem, parent, false);
		TagsGetResult.Tag tag = getItem(position);
		Button tagButton = (Button) view.findViewById(R.id.tag_button);
		tagButton.setText(tag.keywordcaption);
		if (tag.isSpec) {
			tagButton.setBackgroundResource(R.drawable.tag_edit);
			tagButton.setTextColor(Color.WHITE);
		}
		// Tags are not selectable in this list, so the mark is always hidden.
		view.findViewById(R.id.iv_mark).setVisibility(View.INVISIBLE);
		return view;
	}
}
