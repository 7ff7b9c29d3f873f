/*
 * Handles a send response without touching the local chat tables. Success shows a toast and asks
 * the static mOnRefreshChatOverListener to reload the buddy list. The not-logged-in message stops
 * the service and opens login. A network failure shows the send-failure toast.
 */
package com.jalridor.hmsh;

import android.widget.Toast;

import com.jalridor.hmsh.rest.CommentResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ChatActivity$PlaceholderFragment$26 implements Callback<CommentResponse> {
    final ChatActivity.PlaceholderFragment fragment;

    ChatActivity$PlaceholderFragment$26(ChatActivity.PlaceholderFragment fragment) {
        this.fragment = fragment;
    }
    
    public void success(CommentResponse commentResponse, Response response) {
        // The success branch and the message check are independent, so both can run for one
        // response.
        if (commentResponse.getIsSuccess()) {
            try {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.send_success), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Any exception from this reload is swallowed, including the case where the static
                // listener is unset.
                ChatActivity.PlaceholderFragment.mOnRefreshChatOverListener.reloadBuddyList();
            } catch (Exception e2) {
            }
        }
        // The server answers this when the session is no longer logged in
        if ("权限不足,请先登录".equals(commentResponse.getMessage())) {
            fragment.sendStopServiceBroadcast();
            fragment.loginInterface();
        }
    }
    
    public void failure(RetrofitError error) {
        try {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.send_failure), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
