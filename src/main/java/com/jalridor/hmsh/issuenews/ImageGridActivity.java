package com.jalridor.hmsh.issuenews;

import android.app.Activity;

/**
 * Where IssueNewsActivity registers its compose fragment for an album picker. The album pictures of
 * a post are picked through IssueNewsGroupPhotoActivity, and nothing in the app opens this screen.
 */
public class ImageGridActivity extends Activity {
	public static IssueNewsActivity.PlaceholderFragment placeholderFragment;
}
