/*
 * Single callback that receives a message's content and its type as strings.
 */
package com.jalridor.hmsh.ui.listener;

/**
 *
 * <发送消息监听器>
 *
 */
public interface OnSendMessageListener {
	public abstract void onSendMessage(String content, String type);
}
