/*
 * Handles the result of uploading a voice message recorded under fileName. On any response, info
 * is passed to delTwoDb and the recorded file at entity.getFile() is deleted. On success the
 * returned entries are merged, maxId is updated and the summary is updated as "voice". The list
 * and the buddy list are then reloaded, and the not-logged-in message stops the service and opens
 * login. On failure two toasts are shown and the entity's message is pointed at the file in
 * external storage. The entity is then saved to both tables with the flag "3" and the chat is
 * redrawn.
 */
package com.jalridor.hmsh;

import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.chatnew.db.ChatNewListInfo;
import com.jalridor.hmsh.chatnew.db.DataBaseHelper;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.rest.CommentResponse;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ChatActivity$PlaceholderFragment$29 implements Callback<CommentResponse> {
    final ChatActivity.PlaceholderFragment fragment;
    private final ChatForumInfo info;
    private final String fileName;

    ChatActivity$PlaceholderFragment$29(ChatActivity.PlaceholderFragment fragment, String fileName, ChatForumInfo info) {
        this.fragment = fragment;
        this.fileName = fileName;
        this.info = info;
    }
    
    public void success(CommentResponse ret, Response response) {
        try {
            // This runs before ret is checked and any exception is dropped, so the file deletion
            // below is still reached.
            Dao<ChatNewListInfo, Integer> studentDao = DataBaseHelper.getDatabaseHelper(fragment.getActivity()).getStudentDao();
            fragment.delTwoDb(this.info, studentDao);
        } catch (Exception e) {
        }
        String voicepath = fragment.entity.getFile();
        // A null or empty path skips deletion; File.delete returns false rather than throwing when
        // nothing is removed.
        if (!(voicepath == null || voicepath.length() <= 0)) {
            File file = new File(voicepath);
            file.delete();
        }
        if (ret != null) {
            if (ret.getIsSuccess()) {
                fragment.adapter.clear();
                List<ChatForumInfo> chatList = ret.getOther().getChatList();
                try {
                    // A SQLException from donechatforumcomment is caught here, so the list refresh
                    // below still runs.
                    String lastrec_forumnoteid = ret.getLastrec_forumnoteid();
                    String lastsend_forumnoteid = ret.getLastsend_forumnoteid();
                    if (!(lastrec_forumnoteid == null || lastsend_forumnoteid == null)) {
                        fragment.donechatforumcomment(fragment.to, ret);
                    }
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                if (chatList != null && chatList.size() > 0) {
                    fragment.maxId = chatList.get(0).getId();
                    fragment.compareToDoneDb(chatList, fragment.chatForums);
                }
                try {
                    // chatList is passed even when null or empty, with "voice" as the message
                    // kind.
                    fragment.updateChatnewinfo(fragment.to, chatList, "voice");
                } catch (SQLException e12) {
                    e12.printStackTrace();
                }
                fragment.selectOrderByDb();
                try {
                    CommonField.chatNewFrangment.reloadBuddyList1();
                } catch (Exception e2) {
                }
                fragment.adapter.notifyDataSetChanged();
            }
            // The server answers this when the session is no longer logged in
            if ("权限不足,请先登录".equals(ret.getMessage())) {
                fragment.sendStopServiceBroadcast();
                fragment.loginInterface();
            }
        } else {
            Log.d(ChatActivity.TAG, "getDocs Error:" + response.toString());
        }
    }
    
    public void failure(RetrofitError error) {
        try {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.send_voice_fail), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, fileName "rec1" gives the external storage directory path followed by
        // "/rec1".
        fragment.entity.setMessage(Environment.getExternalStorageDirectory() + "/" + this.fileName);
        fragment.entity.setFileName(this.fileName);
        // Message and file name are set first, so both saves with the flag "3" carry the local
        // file path.
        fragment.saveToChatNewListInfoDb(fragment.entity, "3", "", "");
        try {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_network_send_failure), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonField.chatNewFrangment.reloadBuddyList1();
        fragment.saveToChatForumInfoDb(fragment.entity, "3");
        // Unlike the success path, this runs outside any try, so an exception here reaches the
        // caller.
        fragment.displayData();
    }
}
