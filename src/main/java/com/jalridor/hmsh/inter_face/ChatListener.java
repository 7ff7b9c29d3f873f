package com.jalridor.hmsh.inter_face;

import com.jalridor.hmsh.myaddress.SendEntity;

/**
 * The open conversation: other screens ask it to send or reload what they hand over
 * (forwarded text, a picture, a location).
 */
public interface ChatListener {
	void flushChat();

	void flushChatImg();

	void flushChatMap(SendEntity entity);
}
