/*
 * Stand-in for ShareSDK (cn.sharesdk), a share service that no registry serves. Sharing goes
 * through Android's own share chooser (OnekeyShare.show), which needs no set-up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
