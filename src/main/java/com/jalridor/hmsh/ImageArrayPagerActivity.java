package com.jalridor.hmsh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.jalridor.hmsh.collect.ImageDetailFragment;
import com.jalridor.hmsh.common.ImageLoaderFactory;

import java.util.ArrayList;

import uk.co.senab.photoview.HackyViewPager;

/**
 * Full-screen pager over the pictures of a post or comment. The opener fills the static urls and
 * passes the page to show first as the String extra "pagePosition" (0-based).
 */
public class ImageArrayPagerActivity extends FragmentActivity {
	/**
	 * Filled by the opener before it starts this screen, and emptied when the screen closes, so an
	 * opener that only appends starts from an empty list.
	 */
	public static ArrayList<String> urls = new ArrayList<String>();

	private HackyViewPager mPager;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_array_pager);
		// The pages load through the app's image loader, which is set up on first use.
		ImageLoaderFactory.getImageLoader(this);

		int pagePosition = 0;
		try {
			pagePosition = Integer.parseInt(getIntent().getStringExtra("pagePosition"));
		} catch (NumberFormatException e) {
			// A missing or non-numeric position opens the first picture.
		}

		final ArrayList<String> pages = new ArrayList<String>(urls);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), pages));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position, pages.size());
			}
		});
		// ViewPager clamps the position to the pages there are.
		mPager.setCurrentItem(pagePosition);
		showIndicator(mPager.getCurrentItem(), pages.size());
	}

	private void showIndicator(int position, int count) {
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, count));
	}

	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			urls.clear();
		}
		super.onDestroy();
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(fileList.get(position));
		}
	}
}
