/*
 * Shows a single image, loaded from a URL passed in the fragment arguments, with pinch-zoom from
 * PhotoViewAttacher. onCreateView builds the view, the attacher and the loader options;
 * onActivityCreated then starts Universal Image Loader, which drives a progress bar and a
 * percentage label until loading ends. Failures show a toast chosen by the failure type, and a tap
 * on the photo toggles the bars of ImagePagerActivity through its static views.
 */
package com.jalridor.hmsh.collect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.jalridor.hmsh.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {
	private String mImageUrl;

	private ImageView mImageView;
	private ProgressBar progressBar;
	private TextView tv;

	private PhotoViewAttacher mAttacher;
	private DisplayImageOptions options;

	/**
	 * The URL goes into the arguments bundle, which Android keeps when it recreates the fragment,
	 * so onCreate can read it back.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the fragment was created without arguments.
		mImageUrl = getArguments() != null ? getArguments().getString("url")
				: null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container,
				false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		mAttacher = new PhotoViewAttacher(mImageView);

		// Failed loads show the login_logo drawable. Images are cached on disk but not in memory
		// and follow EXIF orientation. RGB_565 uses 2 bytes per pixel instead of the 4 used by
		// ARGB_8888, and IN_SAMPLE_INT downsamples by an integer factor.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.login_logo).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		mAttacher
				.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

					@Override
					public void onPhotoTap(View view, float x, float y) {
						// The top bar's visibility decides the toggle; all four pager views are
						// shown or hidden together.
						// Only this package's pager has the bars; in the other pagers a tap does nothing.
						if (!(getActivity() instanceof ImagePagerActivity)) {
							return;
						}
						if (ImagePagerActivity.top.getVisibility() == View.VISIBLE) {
							ImagePagerActivity.top.setVisibility(View.GONE);
							ImagePagerActivity.bottom.setVisibility(View.GONE);
							ImagePagerActivity.ll.setVisibility(View.GONE);
							ImagePagerActivity.re_mark.setVisibility(View.GONE);

						} else {
							ImagePagerActivity.top.setVisibility(View.VISIBLE);
							ImagePagerActivity.bottom.setVisibility(View.VISIBLE);
							ImagePagerActivity.ll.setVisibility(View.VISIBLE);
							ImagePagerActivity.re_mark.setVisibility(View.VISIBLE);
						}
					}
				});
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		tv = (TextView) v.findViewById(R.id.tv);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Started here, after onCreateView has set mImageView, the options and the label fields
		// that the listeners use.
		ImageLoader.getInstance().displayImage(mImageUrl, mImageView, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						tv.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						progressBar.setVisibility(View.GONE);
						tv.setVisibility(View.GONE);
						// getString needs the fragment to be attached, so a detached fragment only
						// hides its indicators.
						if (!isAdded())
							return;
						String message = "";
						// Any failure type not listed leaves the message empty.
						switch (failReason.getType()) {
						case IO_ERROR:
							message = getString(R.string.download_error);
							break;
						case DECODING_ERROR:
							message = getString(R.string.image_cant_display);
							break;
						case NETWORK_DENIED:
							message = getString(R.string.badnet_to_download);
							break;
						case OUT_OF_MEMORY:
							message = getString(R.string.image_large_to_display);
							break;
						case UNKNOWN:
							message = getString(R.string.unknown_error);
							break;
						}
						try {
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
						tv.setVisibility(View.GONE);
						// Makes the attacher recompute its zoom bounds for the newly set bitmap.
						mAttacher.update();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressBar.setVisibility(View.GONE);
						tv.setVisibility(View.GONE);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// The division is done in float before scaling: current 512 and total 2048
						// give 0.25 × 100 = 25, shown as "25%".
						tv.setText((int) ((float) current / total * 100f) + "%");
					}
				});
	}
}
