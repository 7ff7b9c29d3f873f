/*
 * Callback pair with no shown implementation: markReaded takes a nickname and reloadBuddyList
 * takes no arguments.
 */
package com.jalridor.hmsh.ui.listener;

/**
 * 
 * <完成扫描界面聊天信息改变之后接口>
 * 
 */
public interface OnRefreshChatOverListener {
	public abstract void markReaded(String nickName);

	public abstract void reloadBuddyList();
}
