package com.jalridor.hmsh.inter_face;

/**
 * Told when the groups changed (a group photo was set, a group was made or left): reload() reloads
 * what the listener shows.
 */
public interface GroupPhotoListener {
	void reload();

	/**
	 * Refreshes the unread counts that the listener shows; by default by reloading it.
	 */
	default void refreshUnreadCount() {
		reload();
	}
}
