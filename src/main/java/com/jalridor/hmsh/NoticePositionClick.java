/*
 * Opens the notice's place on the map when the position link is tapped. It passes the coordinates,
 * the place name and a marker of the calling screen, or shows a toast when coordinates are
 * missing.
 */
package com.jalridor.hmsh;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jalridor.hmsh.discussion.group.NoticeResult;
import com.jalridor.hmsh.myaddress.LocationActivity;

/**
 * "View position" of the notice header: shows the notice's place on the map, or a toast when the
 * notice has no coordinates.
 */
class NoticePositionClick implements View.OnClickListener {
    final ChatActivity$PlaceholderFragment$21 callback;
    private final NoticeResult schedule;

    NoticePositionClick(ChatActivity$PlaceholderFragment$21 callback, NoticeResult schedule) {
        this.callback = callback;
        this.schedule = schedule;
    }

    public void onClick(View v) {
        ChatActivity activity = callback.fragment.activity;
        // All three parts must be present. A geo entry without Google coordinates, or with only
        // one of the two numbers, gets the toast instead.
        if (schedule.other.list.geo.locgeo_google != null && schedule.other.list.geo.locgeo_google.longitude != null
                && schedule.other.list.geo.locgeo_google.latitude != null) {
            // "longitude latitude", as LocationActivity splits it
            callback.xy = schedule.other.list.geo.locgeo_google.longitude + " " + schedule.other.list.geo.locgeo_google.latitude;
            Intent intent = new Intent(activity, LocationActivity.class);
            // The string is stored on the callback's xy field before it is sent, so the callback
            // keeps the last position opened. For example, longitude 116.4 and latitude 39.9 give
            // "116.4 39.9".
            intent.putExtra("xy", callback.xy);
            intent.putExtra("chatmap", "ChatActivity");
            intent.putExtra("address", schedule.other.list.geo.geoloc_name);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getString(R.string.noteToast), Toast.LENGTH_SHORT).show();
        }
    }
}
