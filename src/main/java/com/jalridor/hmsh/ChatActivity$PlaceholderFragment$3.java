package com.jalridor.hmsh;

import android.os.Handler;
import android.os.Message;

class ChatActivity$PlaceholderFragment$3 extends Handler {
    final ChatActivity.PlaceholderFragment fragment;

    ChatActivity$PlaceholderFragment$3(ChatActivity.PlaceholderFragment fragment) {
        this.fragment = fragment;
    }
    
    /**
     * Message 10 ends a load-more, and message 11 pages in entries from the local database.
     */
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case ChatActivity.PlaceholderFragment.LOAD_DATA_FINISH:
                fragment.listView.onLoadMoreComplete();
                break;
            case ChatActivity.PlaceholderFragment.REFRESH_DATA_FINISH:
                // Pages of 20 entries are loaded from the local database
                fragment.chatForumsAll = fragment.selectAllbydocId();
                // With num as a 1-based page index, (num - 1) * 20 rows are already shown, e.g. 40
                // at num 3. When the database holds no more than that, loadOlderFromServer() is called instead of
                // paging locally.
                if (fragment.chatForumsAll == null || fragment.chatForumsAll.size() <= (fragment.num - 1) * 20) {
                    fragment.loadOlderFromServer();
                } else {
                    fragment.adapter.clear();
                    fragment.selectDbByDocIdNum(fragment.num);
                    fragment.adapter.notifyDataSetChanged();
                    fragment.listView.setAdapter(fragment.adapter);
                    // The selection equals the number of rows this page adds. For example, 47 rows
                    // at num 3 leave 7, so the selection is 7.
                    if (fragment.chatForumsAll.size() - ((fragment.num - 1) * 20) > 20) {
                        fragment.listView.setSelection(20);
                    } else {
                        fragment.listView.setSelection(fragment.chatForumsAll.size() - ((fragment.num - 1) * 20));
                    }
                    fragment.num++;
                }
                // Called on both branches, so the refresh state always ends.
                fragment.listView.onRefreshComplete();
                break;
            default:
                break;
        }
    }
}
