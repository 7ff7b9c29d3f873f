/*
 * Callback for a sent chat message. On success it passes info to delTwoDb, then merges the
 * returned entries into the database, updates maxId and reloads the list. It then calls
 * reloadBuddyList, reloads chatNewActivity when it is set, and redraws. An exception falls back to
 * displayData(). On a network failure the entity is saved to both tables with the flag "1" and the
 * buddy list is reloaded.
 */
package com.jalridor.hmsh;

import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.chatnew.db.ChatNewListInfo;
import com.jalridor.hmsh.chatnew.db.DataBaseHelper;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.rest.CommentResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ChatActivity$PlaceholderFragment$25 implements Callback<CommentResponse> {
    final ChatActivity.PlaceholderFragment fragment;
    private final ChatForumInfo info;

    ChatActivity$PlaceholderFragment$25(ChatActivity.PlaceholderFragment fragment, ChatForumInfo info) {
        this.fragment = fragment;
        this.info = info;
    }
    
    public void success(CommentResponse ret, Response response) {
        try {
            // This runs before ret is checked, so delTwoDb is called even for a null or
            // unsuccessful response.
            if (this.info != null) {
                Dao<ChatNewListInfo, Integer> studentDao = DataBaseHelper.getDatabaseHelper(fragment.getActivity()).getStudentDao();
                fragment.delTwoDb(this.info, studentDao);
            }
            if (ret != null) {
                if (ret.getIsSuccess()) {
                    try {
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.send_success), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fragment.adapter.clear();
                    List<ChatForumInfo> chatList = ret.getOther().getChatList();
                    if (chatList != null && chatList.size() > 0) {
                        fragment.compareToDoneDb(chatList, fragment.chatForums);
                        // maxId comes from the first returned entry, e.g. ids [12, 11] give 12.
                        fragment.maxId = chatList.get(0).getId();
                    }
                    fragment.selectOrderByDb();
                    CommonField.chatNewFrangment.reloadBuddyList();
                    // chatNewActivity is a static field and is reloaded only when set.
                    if (CommonField.chatNewActivity != null) {
                        CommonField.chatNewActivity.reload();
                    }
                    fragment.adapter.notifyDataSetChanged();
                } else {
                    Log.d(ChatActivity.TAG, "getDocs Error:" + response.toString());
                }
            }
        } catch (Exception e2) {
            // After printing, the chat is redrawn from local data; a second failure there is only
            // printed.
            e2.printStackTrace();
            try {
                fragment.displayData();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }
    
    /**
     * The entity is stored with the flag "1" in both tables; the chat list itself is not
     * redisplayed in this handler.
     */
    public void failure(RetrofitError error) {
        try {
            Toast.makeText(fragment.getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            fragment.saveToChatNewListInfoDb(fragment.entity, "1", "", "");
            CommonField.chatNewFrangment.reloadBuddyList1();
            fragment.saveToChatForumInfoDb(fragment.entity, "1");
        } catch (Exception e) {
        }
    }
}
