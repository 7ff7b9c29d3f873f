package com.jalridor.hmsh.inter_face;

/**
 * Told when a group's name, members or picture changed, so that it reloads the group.
 */
public interface ChatMsgGroupListener {
	void flushGroupInfo();
}
