/*
 * Handles a page of older chat entries from the server. When the response holds entries, minId
 * becomes the last entry's id and the entries are merged against chatForumsAll. Page num is then
 * read from the database into the cleared adapter, the list is re-attached and scrolled, and num
 * moves to the next page.
 */
package com.jalridor.hmsh;

import android.util.Log;

import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.rest.CommentMinResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ChatActivity$PlaceholderFragment$28 implements Callback<CommentMinResponse> {
    final ChatActivity.PlaceholderFragment fragment;

    ChatActivity$PlaceholderFragment$28(ChatActivity.PlaceholderFragment fragment) {
        this.fragment = fragment;
    }
    
    public void success(CommentMinResponse ret, Response response) {
        if (ret != null) {
            if (ret.isSuccess() && ret.getChatList() != null && ret.getChatList().size() > 0) {
                fragment.adapter.clear();
                List<ChatForumInfo> chatList = ret.getChatList();
                if (chatList != null && chatList.size() > 0) {
                    // The last entry gives minId, e.g. ids [40, 39, 38] give 38.
                    fragment.minId = chatList.get(chatList.size() - 1).getId();
                    fragment.compareToDoneDb(chatList, fragment.chatForumsAll);
                }
                fragment.selectDbByDocIdNum(fragment.num);
                fragment.adapter.notifyDataSetChanged();
                fragment.listView.setAdapter(fragment.adapter);
                // setAdapter resets the list position, so the selection is set after it.
                fragment.listView.setSelection(20);
                // num advances only after a non-empty page.
                fragment.num++;
            }
        } else {
            Log.d(ChatActivity.TAG, "getDocs Error:" + response.toString());
        }
    }
    
    public void failure(RetrofitError error) {
        String output = "uploadComment failure: " + error.toString();
        Log.d(ChatActivity.TAG, output);
    }
}
