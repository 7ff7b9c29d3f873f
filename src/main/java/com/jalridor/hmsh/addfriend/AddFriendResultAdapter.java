/*
 * Turns each searched user into a list row with a name and a round avatar. The avatar is loaded by
 * URL with Picasso, or a placeholder is shown when there is none. Rows are recycled through a
 * viewHolder kept in each view's tag. Tapping a row closes the hosting AddFriendResultActivity and
 * opens BodyInfoActivity for that user's id, so the context passed in must be that activity.
 */
package com.jalridor.hmsh.addfriend;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.bodyinfo.BodyInfoActivity;
import com.jalridor.hmsh.common.RoundImageView;
import com.jalridor.hmsh.entity.SearchUserResponse;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AddFriendResultAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<SearchUserResponse.User> list;
	Context context;

	public AddFriendResultAdapter(Context context,
			List<SearchUserResponse.User> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never asked for a position.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow row order rather than identifying a user.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final SearchUserResponse.User doc = (SearchUserResponse.User) getItem(position);
		final viewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_search_result_item, parent, false);
			holder = new viewHolder();
			holder.textView_name = (TextView) convertView
					.findViewById(R.id.textView_name);
			holder.textView_content = (TextView) convertView
					.findViewById(R.id.textView_content);
			holder.headicon_search = (RoundImageView) convertView
					.findViewById(R.id.headicon_search);
			convertView.setTag(holder);
		} else {
			// A recycled row already has its holder in the tag, which avoids repeating the
			// findViewById lookups.
			holder = (viewHolder) convertView.getTag();
		}
		String name = doc.getUsername();
		holder.textView_name.setText(name);
		String icon=doc.getProfilePic();
		if (!TextUtils.isEmpty(icon)) {
			Picasso.with(context).load(icon).placeholder(R.drawable.contact_picture_placeholder)
					.error(R.drawable.contact_picture_placeholder).into(holder.headicon_search);
		} else {
			// Cancelling any pending load keeps a recycled row from later showing the previous
			// user's image over the placeholder.
			Picasso.with(context).cancelRequest(holder.headicon_search);
			holder.headicon_search
					.setImageResource(R.drawable.contact_picture_placeholder);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast only works when the adapter was built with AddFriendResultActivity as
				// its context. Any other context throws ClassCastException here.
				AddFriendResultActivity activity = (AddFriendResultActivity) context;
				// Finishing first takes the results screen out of the back stack, so going back
				// from BodyInfoActivity skips it.
				activity.finish();
				Intent intent = new Intent();
				intent.setClass(context, BodyInfoActivity.class);
				intent.putExtra("id_user", doc.getId_user());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class viewHolder {
		TextView textView_name;
		TextView textView_content;
		RoundImageView headicon_search;
	}
}
