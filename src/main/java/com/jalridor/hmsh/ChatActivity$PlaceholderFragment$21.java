package com.jalridor.hmsh;

import android.view.View;

import com.jalridor.hmsh.common.ImageLoaderFactory;
import com.jalridor.hmsh.discussion.group.NoticeResult;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fills the notice header views from a NoticeResult. A failed request does nothing, so the views
 * keep whatever they showed before.
 */
class ChatActivity$PlaceholderFragment$21 implements Callback<NoticeResult> {
    String xy;
    final ChatActivity.PlaceholderFragment fragment;

    ChatActivity$PlaceholderFragment$21(ChatActivity.PlaceholderFragment fragment) {
        this.fragment = fragment;
    }
    
    public void success(final NoticeResult schedule, final Response response) {
        fragment.textViewContent_chat.setVisibility(View.GONE);
        fragment.slv.setVisibility(View.VISIBLE);
        ImageLoaderFactory.getImageLoader(fragment.activity).displayImage(schedule.other.list.icon, fragment.imageViewIcon);
        if (schedule.other.list.start_date != null && schedule.other.list.start_date.length() >= 11) {
            // This keeps everything from index 11 on, so a 19-character value shows only its last
            // 8 characters. A value shorter than 11 characters leaves the label as it was.
            fragment.datetime_textView.setText(fragment.activity.getString(R.string.goTime) + schedule.other.list.start_date.substring(11, schedule.other.list.start_date.length()));
        }
        fragment.contentHtml_textView.setText(schedule.other.list.message_body);
        String shortAddress = "";
        // Names longer than 10 characters are cut to 10 plus "...". A null name leaves the label
        // with nothing after it.
        if (schedule.other.list.geo.geoloc_name != null && schedule.other.list.geo.geoloc_name.length() > 10) {
            shortAddress = schedule.other.list.geo.geoloc_name.substring(0, 10) + "...";
        } else if (schedule.other.list.geo.geoloc_name != null) {
            shortAddress = schedule.other.list.geo.geoloc_name;
        }
        fragment.schedule_textView.setText(fragment.activity.getString(R.string.paiSheDi) + shortAddress);
        // Each listener holds this response's schedule, so clicks act on the notice that was
        // loaded.
        fragment.ll_lookposition.setOnClickListener(new NoticePositionClick(this, schedule));
        fragment.imageViewIcon.setOnClickListener(new NoticePictureClick(this, schedule));
        fragment.ll_looknote.setOnClickListener(new NoticePageClick(this, schedule));
    }
    
    public void failure(RetrofitError error) {
    }
}
