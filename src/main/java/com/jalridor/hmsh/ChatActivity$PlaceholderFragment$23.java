/*
 * Handles a logout response: success clears the static geoloc_id and geoloc_uuid on
 * BasicInfoActivity and finishes the hosting activity.
 */
package com.jalridor.hmsh;

import com.jalridor.hmsh.md5.LogoutResponse;
import com.jalridor.hmsh.personinfo.BasicInfoActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ChatActivity$PlaceholderFragment$23 implements Callback<LogoutResponse> {
    final ChatActivity.PlaceholderFragment fragment;

    ChatActivity$PlaceholderFragment$23(ChatActivity.PlaceholderFragment fragment) {
        this.fragment = fragment;
    }
    
    public void success(LogoutResponse ret, Response response) {
        BasicInfoActivity.geoloc_id = null;
        BasicInfoActivity.geoloc_uuid = null;
        fragment.activity.finish();
    }
    
    /**
     * On a failed call nothing is cleared and the activity stays open.
     */
    public void failure(RetrofitError error) {
    }
}
