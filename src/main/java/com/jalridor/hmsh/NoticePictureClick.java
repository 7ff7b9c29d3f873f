/*
 * Opens the notice's icon full screen in landscape when the notice picture is tapped.
 */
package com.jalridor.hmsh;

import android.content.Intent;
import android.view.View;

import com.jalridor.hmsh.discussion.group.NoticeResult;

/**
 * The notice's picture in the notice header: shows it large.
 */
class NoticePictureClick implements View.OnClickListener {
    final ChatActivity$PlaceholderFragment$21 callback;
    private final NoticeResult schedule;

    NoticePictureClick(ChatActivity$PlaceholderFragment$21 callback, NoticeResult schedule) {
        this.callback = callback;
        this.schedule = schedule;
    }

    public void onClick(View v) {
        ChatActivity activity = callback.fragment.activity;
        Intent intent = new Intent(activity, ImagePaperBigActivity.class);
        intent.putExtra("url", schedule.other.list.icon);
        // ImagePaperBigActivity only checks that "hengping" is non-null before locking to
        // landscape, so the text itself does not matter.
        intent.putExtra("hengping", "hengping");
        activity.startActivity(intent);
    }
}
