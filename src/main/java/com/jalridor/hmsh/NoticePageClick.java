/*
 * Handles a tap on the notice header's page link. It decodes the notice's stored address, then
 * opens it in WebNoticeActivity, or shows a toast when there is no address.
 */
package com.jalridor.hmsh;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jalridor.hmsh.discussion.group.NoticeResult;
import com.special.ResideMenu.WebNoticeActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * "View note" of the notice header: opens the notice page, whose address the notice carries
 * URL-encoded in UserVarcharField1, or a toast when it has none.
 */
class NoticePageClick implements View.OnClickListener {
    /**
     * Only the fragment's activity is read through this field, at tap time, to start the page and
     * show the toast.
     */
    final ChatActivity$PlaceholderFragment$21 callback;
    private final NoticeResult schedule;

    NoticePageClick(ChatActivity$PlaceholderFragment$21 callback, NoticeResult schedule) {
        this.callback = callback;
        this.schedule = schedule;
    }

    public void onClick(View v) {
        ChatActivity activity = callback.fragment.activity;
        String url = null;
        // A null field skips decoding and leads to the toast. If decoding throws, url also stays
        // null and the tap ends the same way.
        if (schedule.other.list.UserVarcharField1 != null) {
            try {
                url = URLDecoder.decode(schedule.other.list.UserVarcharField1, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (url != null) {
            Intent intent = new Intent(activity, WebNoticeActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("from", "ChatActivity");
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getString(R.string.noteToast2), Toast.LENGTH_SHORT).show();
        }
    }
}
