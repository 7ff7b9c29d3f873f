/*
 * Handles the result of uploading a voice message. On any response, info is passed to delTwoDb and
 * the recorded file at entity.getFile() is deleted. On success the returned entries are merged,
 * maxId is updated, the list is reloaded from the database and reloadBuddyList is called. On
 * failure the entity's message is set to the file in external storage and the entity is saved to
 * both tables with the flag "3". The buddy list is then reloaded, without redrawing the chat list.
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
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ChatActivity$PlaceholderFragment$30 implements Callback<CommentResponse> {
    final ChatActivity.PlaceholderFragment fragment;
    private final ChatForumInfo info;
    private final String fileName;

    ChatActivity$PlaceholderFragment$30(ChatActivity.PlaceholderFragment fragment, String fileName, ChatForumInfo info) {
        this.fragment = fragment;
        this.fileName = fileName;
        this.info = info;
    }
    
    public void success(CommentResponse ret, Response response) {
        // Exceptions from the DAO lookup or delTwoDb are ignored, so the file deletion below is
        // still reached.
        try {
            Dao<ChatNewListInfo, Integer> studentDao = DataBaseHelper.getDatabaseHelper(fragment.getActivity()).getStudentDao();
            fragment.delTwoDb(this.info, studentDao);
        } catch (Exception e) {
        }
        String voicepath = fragment.entity.getFile();
        // A null or empty path skips deletion.
        if (!(voicepath == null || voicepath.length() <= 0)) {
            File file = new File(voicepath);
            file.delete();
        }
        if (ret != null) {
            if (ret.getIsSuccess()) {
                fragment.adapter.clear();
                List<ChatForumInfo> chatList = ret.getOther().getChatList();
                if (chatList != null && chatList.size() > 0) {
                    // maxId comes from the first returned entry, e.g. ids [30, 29] give 30.
                    fragment.maxId = chatList.get(0).getId();
                    fragment.compareToDoneDb(chatList, fragment.chatForums);
                }
                fragment.selectOrderByDb();
                try {
                    CommonField.chatNewFrangment.reloadBuddyList();
                } catch (Exception e) {
                }
                fragment.adapter.notifyDataSetChanged();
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
        // The flag "3" is used for both tables, after the message and file name are set.
        fragment.saveToChatNewListInfoDb(fragment.entity, "3", "", "");
        try {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_network_send_failure), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonField.chatNewFrangment.reloadBuddyList1();
        fragment.saveToChatForumInfoDb(fragment.entity, "3");
    }
}
