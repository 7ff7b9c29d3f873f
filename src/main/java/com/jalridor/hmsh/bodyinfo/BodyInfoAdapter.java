/*
 * Adapter for the profile's text rows: each row shows an item's title and content from the list
 * given at construction. Position 2 instead uses a second layout whose ViewFlipper gets a
 * container with three photo-item views and no content text.
 */
package com.jalridor.hmsh.bodyinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalridor.hmsh.R;

import java.util.ArrayList;

public class BodyInfoAdapter extends BaseAdapter {
	ArrayList<BodyInfoItem> al;
	private Context mycontext;
	private ViewFlipper flipper;
	private Animation mAnimationRight;

	public BodyInfoAdapter(Context applicationContext,
			ArrayList<BodyInfoItem> EditPhotosAl) {
		this.mycontext = applicationContext;
		this.al = EditPhotosAl;
	}

	@Override
	public int getCount() {
		// The row count follows the list passed in, so that list must be non-null.
		return al.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer rather than the BodyInfoItem; callers that need the
		// item must use al directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A new row is inflated on each call and convertView is ignored, so per-row state such as
		// the flipper's children never carries over between rows.
		if(position!=2)
		{
			view = View.inflate(mycontext, R.layout.bodyinfo_item1, null);
		}else
		{
			view = View.inflate(mycontext, R.layout.bodyinfo_item2, null);
		}
		TextView textView_title = (TextView) view.findViewById(R.id.textView_title);
		TextView textView_content = (TextView) view.findViewById(R.id.textView_content);

		ViewFlipper flipper=(ViewFlipper) view.findViewById(R.id.myflipper);
		
		BodyInfoItem item = al.get(position);
		textView_title.setText(item.title);
		if(position==2)
		{
			LinearLayout bodyinfo_item2_flipper_container = (LinearLayout) View.inflate(mycontext, R.layout.bodyinfo_item2_flipper_container, null);
			for(int i=0;i<3;i++)
			{
				View bodyinfo_item2_flipper_photoitem = View.inflate(mycontext, R.layout.bodyinfo_item2_flipper_photoitem, null);
				bodyinfo_item2_flipper_photoitem.findViewById(R.id.imageView_photo);
				bodyinfo_item2_flipper_container.addView(bodyinfo_item2_flipper_photoitem);
			}
			flipper.addView(bodyinfo_item2_flipper_container);
		}else
		{
			textView_content.setText(item.content);
		}
		return view;
	}
}
