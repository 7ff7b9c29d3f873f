/*
 * Merges a batch of chat entries from the server into the local table. Each entry that
 * searchDataByChatForumInfo matches with no existing row gets the fragment's current doc id, goes
 * through setItemMapParamter and is inserted. After that the adapter is cleared and refilled from
 * the database. A null or empty list changes nothing.
 */
package com.jalridor.hmsh;

import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.rest.CommentMinResponse;

import java.sql.SQLException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ChatActivity$PlaceholderFragment$24 implements Callback<CommentMinResponse> {
    final ChatActivity.PlaceholderFragment fragment;

    ChatActivity$PlaceholderFragment$24(ChatActivity.PlaceholderFragment fragment) {
        this.fragment = fragment;
    }
    
    public void success(CommentMinResponse ret, Response response) {
        List<ChatForumInfo> chatList = ret.getChatList();
        if (chatList != null && chatList.size() > 0) {
            for (ChatForumInfo info : chatList) {
                List<ChatForumInfo> list = fragment.searchDataByChatForumInfo(info);
                if (list == null || list.size() <= 0) {
                    info.setDocId(fragment.to);
                    fragment.setItemMapParamter(info);
                    // A failed insert is only printed, so the loop goes on with the next entry.
                    try {
                        fragment.chatForumInfoDao.create(info);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            fragment.adapter.clear();
            fragment.selectOrderByDb();
        }
    }
    
    public void failure(RetrofitError error) {
    }
}
