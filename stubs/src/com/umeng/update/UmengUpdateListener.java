/*
 * Stand-in for the Umeng update SDK (com.umeng.update): hears the outcome of an update check,
 * status 0 = a new version, 1 = none, 2 = no Wi-Fi, 3 = time-out.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
