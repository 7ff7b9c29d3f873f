/*
 * Stand-in for the photo-selector library module (com.photoselector), which no registry serves: a
 * small working picker. It lists the device's images from MediaStore, newest first, lets the user
 * tick up to the "key_max" extra (default 9) and, on OK, returns RESULT_OK with the extra "photos",
 * an ArrayList of PhotoModel. Its views are built in code.
 */
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads every image path from MediaStore, newest first, and lists only the file names, with no
 * thumbnails, in a multi-choice list; a tick past key_max (default 9) is undone at once. OK
 * returns RESULT_OK with "photos" holding the ticked paths in list order; Back gives
 * RESULT_CANCELED.
 */
public class PhotoSelectorActivity extends Activity {
	private final List<String> paths = new ArrayList<String>();
	private ListView listView;
	private Button ok;
	private int max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = getIntent().getIntExtra("key_max", 9);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		List<String> names = new ArrayList<String>();
		for (String path : paths) {
			names.add(new File(path).getName());
		}
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listView.getCheckedItemCount() > max) {
					listView.setItemChecked(position, false);
					Toast.makeText(PhotoSelectorActivity.this, "At most " + max + " photos", Toast.LENGTH_SHORT).show();
				}
				ok.setText("OK (" + listView.getCheckedItemCount() + "/" + max + ")");
			}
		});
		ok = new Button(this);
		ok.setText("OK (0/" + max + ")");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < paths.size(); i++) {
					if (checked.get(i)) {
						photos.add(new PhotoModel(paths.get(i)));
					}
				}
				Intent data = new Intent();
				Bundle extras = new Bundle();
				extras.putSerializable("photos", photos);
				data.putExtras(extras);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(ok);
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
	}
}
