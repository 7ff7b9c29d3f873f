/*
 * A background thread waits half a second, then posts REFRESH_DATA_FINISH for type 0 or
 * LOAD_DATA_FINISH for type 1 to the fragment's handler; any other type posts nothing.
 */
package com.jalridor.hmsh;

class ChatActivity$PlaceholderFragment$27 extends Thread {
    final ChatActivity.PlaceholderFragment fragment;
    private final int type;

    ChatActivity$PlaceholderFragment$27(ChatActivity.PlaceholderFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }
    
    public void run() {
        try {
            // An interrupt only cuts the wait short; the message is still sent.
            sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (this.type == 0) {
            fragment.myHandler.sendEmptyMessage(ChatActivity.PlaceholderFragment.REFRESH_DATA_FINISH);
        } else if (this.type == 1) {
            fragment.myHandler.sendEmptyMessage(ChatActivity.PlaceholderFragment.LOAD_DATA_FINISH);
        }
    }
}
