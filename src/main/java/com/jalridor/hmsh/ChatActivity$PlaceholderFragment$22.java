/*
 * Callback for sending a text chat message. On success it passes the sent record to delTwoDb and,
 * when the server reports success, shows a toast and clears the adapter. It then merges the
 * returned entries into the database, updates maxId, reloads the list from the database, updates
 * the chat summary as "text", refreshes the buddy list and redraws. Any exception on that path
 * falls back to displayData(). On a network failure the fragment's entity is saved to both local
 * tables with the flag "1" and the chat is redisplayed.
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

class ChatActivity$PlaceholderFragment$22 implements Callback<CommentResponse> {
    final ChatActivity.PlaceholderFragment fragment;
    /**
     * Record handed in by the caller; when null, the delTwoDb step is skipped.
     */
    private final ChatForumInfo info;
    /**
     * Only passed on to donechatforumcomment and updateChatnewinfo.
     */
    private final String to;

    ChatActivity$PlaceholderFragment$22(ChatActivity.PlaceholderFragment fragment, ChatForumInfo info, String to) {
        this.fragment = fragment;
        this.info = info;
        this.to = to;
    }
    
    public void success(CommentResponse ret, Response response) {
        try {
            // This runs before ret is examined, so delTwoDb is called even when ret is null or
            // reports no success.
            if (this.info != null) {
                Dao<ChatNewListInfo, Integer> studentDao = DataBaseHelper.getDatabaseHelper(fragment.getActivity()).getStudentDao();
                fragment.delTwoDb(this.info, studentDao);
            }
            if (ret != null) {
                if (ret.getIsSuccess()) {
                    // The toast has its own try so that a failure to show it, such as
                    // getActivity() returning null, does not stop the list refresh below.
                    try {
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.send_success), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fragment.adapter.clear();
                    List<ChatForumInfo> chatList = ret.getOther().getChatList();
                    String lastrec_forumnoteid = ret.getLastrec_forumnoteid();
                    String lastsend_forumnoteid = ret.getLastsend_forumnoteid();
                    // donechatforumcomment runs only when both ids are non-null; if either is
                    // missing, that step is skipped.
                    if (!(lastrec_forumnoteid == null || lastsend_forumnoteid == null)) {
                        fragment.donechatforumcomment(this.to, ret);
                    }
                    if (chatList != null && chatList.size() > 0) {
                        fragment.compareToDoneDb(chatList, fragment.chatForums);
                        // maxId comes from the first returned entry, e.g. ids [57, 56, 55] give
                        // 57.
                        fragment.maxId = chatList.get(0).getId();
                    }
                    // This runs after compareToDoneDb, so the reload reads the database after the
                    // merge.
                    fragment.selectOrderByDb();
                    fragment.updateChatnewinfo(this.to, chatList, "text");
                    CommonField.chatNewFrangment.reloadBuddyList1();
                    fragment.adapter.notifyDataSetChanged();
                } else {
                    Log.d(ChatActivity.TAG, "getDocs Error:" + response.toString());
                }
                // The server answers this when the session is no longer logged in
                if (ret.getMessage().equals("权限不足,请先登录")) {
                    fragment.sendStopServiceBroadcast();
                    fragment.loginInterface();
                }
            }
        } catch (Exception e2) {
            // Any exception above ends the success path here, and the chat is redrawn from local
            // data instead.
            Log.e(ChatActivity.TAG, "send result handling failed", e2);
            try {
                fragment.displayData();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }
    
    public void failure(RetrofitError error) {
        // All steps share one try, so an exception in any of them silently skips the steps after
        // it.
        try {
            Toast.makeText(fragment.getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            // The unsent entity is stored with the flag "1" before reloadBuddyList1 runs.
            fragment.saveToChatNewListInfoDb(fragment.entity, "1", "", "");
            CommonField.chatNewFrangment.reloadBuddyList1();
            fragment.saveToChatForumInfoDb(fragment.entity, "1");
            fragment.displayData();
        } catch (Exception e) {
        }
    }
}
