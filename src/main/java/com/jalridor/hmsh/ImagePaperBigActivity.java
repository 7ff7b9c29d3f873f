package com.jalridor.hmsh;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.jalridor.hmsh.collect.ImageDetailFragment;
import com.jalridor.hmsh.common.ImageLoaderFactory;

/**
 * Shows one picture (extra "url", a group cover or a notice icon) full screen, zoomable. The extra
 * "hengping" turns the screen to landscape.
 */
public class ImagePaperBigActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getIntent().getStringExtra("hengping") != null) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.activity_image_paper_big);
		// The pages load through the app's image loader, which is set up on first use.
		ImageLoaderFactory.getImageLoader(this);
		// After a recreation the fragment manager has put the picture back already.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, ImageDetailFragment.newInstance(getIntent().getStringExtra("url")))
					.commit();
		}
	}
}
