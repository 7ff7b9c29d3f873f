/*
 * Shows a swipeable full-screen gallery of images fetched from the server. onCreate picks one of
 * two requests by the "activityName" extra. For "CalendarNewActivity" it loads a collect record by
 * "collectid" and takes the start page from the "index" extra. Otherwise it asks for the pictures
 * of "docId" and "chatId" and takes the start page from the response. Either success callback
 * fills urls and then calls setPage, which builds the pager and its page indicator; a failed
 * request only logs, leaving no pager.
 */
package com.jalridor.hmsh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.collect.ImageDetailFragment;
import com.jalridor.hmsh.collect.bean.CollectRequest;
import com.jalridor.hmsh.collect.bean.CollectResult;
import com.jalridor.hmsh.collect.bean.Element;
import com.jalridor.hmsh.rest.PictureRequest;
import com.jalridor.hmsh.rest.PictureResponse;
import com.jalridor.hmsh.rest.PictureResponse.PictureInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.senab.photoview.HackyViewPager;

public class ImagePagerActivity extends FragmentActivity implements
		View.OnLongClickListener {
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";

	private HackyViewPager mPager;
	private int pagerPosition;
	private TextView indicator;
	/**
	 * The pager adapter holds this same list, so it must be filled before setPage creates the
	 * adapter.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	private String docId, chatId, activityName, collectId, index;

	private SessionManager session;
	private String sessionId;
	private String endpoint;
	private WPService restService;

	private static final String TAG = ImagePagerActivity.class.getSimpleName();
	private String photoUrlPrefix;
	private List<PictureInfo> list = new ArrayList<PictureInfo>();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail_pager);

		Intent intent = getIntent();
		docId = intent.getStringExtra("docId");
		chatId = intent.getStringExtra("chatId");
		activityName = intent.getStringExtra("activityName");
		collectId = intent.getStringExtra("collectid");
		index = intent.getStringExtra("index");

		session = new SessionManager(getApplicationContext());

		sessionId = session.getUserDetails().get("SessionId");
		endpoint = session.getUserDetails().get("Domain");

		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);

		if ("CalendarNewActivity".equals(activityName)) {
			CollectRequest request = new CollectRequest();
			request.collect_id = collectId;

			restService.getCollect(sessionId, request,
					new Callback<CollectResult>() {

						@Override
						public void failure(RetrofitError error) {
							String result5 = "getCollect failure: "
									+ error.toString();
							Log.d(TAG, result5);
						}

						@Override
						public void success(CollectResult collectResult, Response response) {
							// The index extra must be a decimal integer string, or parseInt throws
							// inside the callback.
							pagerPosition = Integer.parseInt(index);

							// Each element adds its wfeml_url in order, so page i shows the i-th
							// element.
							for (Element e : collectResult.item.elems) {
								urls.add(e.wfeml_url);
							}
							setPage(savedInstanceState);
						}
					});
		} else {

			PictureRequest pictureRequest = new PictureRequest();
			pictureRequest.setDocId(docId);
			pictureRequest.setId(chatId);

			restService.getPhotosFrom(sessionId, pictureRequest,
					new Callback<PictureResponse>() {
						@Override
						public void failure(RetrofitError error) {
							String result5 = "getPhotosFrom failure: "
									+ error.toString();
							Log.d(TAG, result5);
						}

						@Override
						public void success(PictureResponse pictureResponse,
								Response r) {
							if (pictureResponse != null) {
								// A response whose isSuccess is false builds no pager and logs
								// nothing.
								if (pictureResponse.isSuccess()) {
									photoUrlPrefix = pictureResponse
											.getPhotoUrlPrefix();
									list = pictureResponse.getList();
									pagerPosition = Integer
											.parseInt(pictureResponse.getIndex());

									for (PictureInfo info : list) {
										// Each full URL is the shared prefix joined directly to
										// the picture's suffix, with no separator added.
										urls.add(photoUrlPrefix
												+ info.getPhotoUrlSuffix());
									}
									setPage(savedInstanceState);

								}
							} else {
								Log.d(TAG, "getDocs Error:" + r.toString());
							}
						}
					});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mPager stays null until a request succeeds, so the position is saved only once a pager
		// exists.
		if (mPager != null) {
			outState.putInt(STATE_POSITION, mPager.getCurrentItem());
		}
	}

	private void setPage(Bundle savedInstanceState) {
		try {
			mPager = (HackyViewPager) findViewById(R.id.pager);
			ImagePagerAdapter mAdapter = new ImagePagerAdapter(
					getSupportFragmentManager(), urls);
			mPager.setAdapter(mAdapter);
			indicator = (TextView) findViewById(R.id.indicator);
			// This first text always reads page 1; onPageSelected corrects it when setCurrentItem
			// moves off page 0.
			CharSequence text = getString(R.string.viewpager_indicator, 1,
					mPager.getAdapter().getCount());
			indicator.setText(text);

			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					CharSequence text = getString(R.string.viewpager_indicator,
							position + 1, mPager.getAdapter().getCount());
					indicator.setText(text);
				}

			});

			// After re-creation a saved position overrides the index from the extra or the server;
			// getInt falls back to pagerPosition when the key is absent, as when state was saved
			// before the pager existed.
			if (savedInstanceState != null) {
				pagerPosition = savedInstanceState.getInt(STATE_POSITION, pagerPosition);
			}

			// With 5 urls and pagerPosition 2, this fires onPageSelected(2), so the indicator is
			// formatted with 3 and 5. With pagerPosition 0 the item does not change and the page-1
			// text stays.
			mPager.setCurrentItem(pagerPosition);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    private void bbbb(String docId, String chatId,String sessionId,WPService restService) {

    }

	/**
	 * FragmentStatePagerAdapter keeps fragments only for pages near the current one, so each page
	 * is rebuilt from its URL through ImageDetailFragment.newInstance.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public ArrayList<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList.get(position);
			return ImageDetailFragment.newInstance(url);
		}

	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.pager:
			Toast.makeText(this, "shdhdshhds", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		// Returning false leaves the long click unconsumed, so other handling of it can still run.
		return false;
	}

}
