package com.jalridor.hmsh;

/**
 * The "Add friends" entry of the chat list, the contacts screen and the friend requests screen: a
 * keyword box whose search opens AddFriendResultActivity. HistoryListActivity is that screen (the
 * add-friend layout and its search box), so this name runs through it.
 */
public class AddFriendActivity extends HistoryListActivity {
}
