/*
 * Loads one image by URL, or from the passed element's URL, and lets the user either adjust it or
 * crop it. Seek bars tune colour offsets, brightness and saturation, and every change redraws the
 * untouched original into tempBitmap through one combined ColorMatrix. Crop mode hands tempBitmap
 * to the CropImageView, so colour edits carry into the crop. Save starts MyThread, which writes
 * the cropped bitmap to external storage, Base64-encodes it and uploads it through the Retrofit
 * service; the activity finishes when the server reports success. The Handler carries progress and
 * failure signals from the worker thread back to the main thread.
 */
package com.jalridor.hmsh.collect;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.collect.bean.CommentResponse2;
import com.jalridor.hmsh.collect.bean.Element;
import com.jalridor.hmsh.collect.crop.CropImageView;
import com.jalridor.hmsh.collect.util.CollectUtil;
import com.jalridor.hmsh.collect.util.DeleteManageDialog;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.Base64Coder;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.rest.CommentRequest;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 编辑图片界面
 */
public class CollectCropActivity extends Activity implements View.OnClickListener,
                                                             SeekBar.OnSeekBarChangeListener{

	private ImageView iv_cut, iv_color, iv_brightness, iv;
	private SeekBar sb_red, sb_green, sb_blue, sb_brightness, sb_saturation;
	private LinearLayout ll, ll_red, ll_green, ll_blue, ll_brightness,
			ll_saturation, title_linner, back_actionBar;

	/**
	 * bitmap is the loaded original and is only read after loading; mBitmap holds the latest crop
	 * result taken in MyThread.
	 */
	private Bitmap bitmap, mBitmap;
	private Canvas canvas;
	private Paint paint;
	/**
	 * colorMatrix holds the per-channel offsets, brightnessMatrix and saturationMatrix hold the
	 * other two adjustments, and allMatrix is their product, rebuilt on every seek bar change.
	 */
	private ColorMatrix colorMatrix, allMatrix, brightnessMatrix,
			saturationMatrix;
	private Matrix matrix;
	/**
	 * Same size and config as bitmap and the only target of canvas, so it always holds the
	 * currently adjusted image.
	 */
	private Bitmap tempBitmap;
	private int imgWidth, imgHeight;
	/**
	 * Colour offsets taken directly from seek bar progress; all three start at 0, which leaves
	 * colours unchanged.
	 */
	private int red, green, blue;
	private Drawable mDrawable;
	private CropImageView cropimage;
	private int cropWidth, cropHeight;
	private String url;
	// 图片处理大小
	public static final int PICTURE = 0;
	public static final int MAX_WIDTH = 240;
	public static final int MAX_HEIGHT = 240;

	private WaitDialog waitDialog;
	private String endpoint;
	private SessionManager session;
	private WPService service;
	private String sessionId;
	/**
	 * Path of the file written by the most recent save.
	 */
	private String croped_url;
	private Element elem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_crop);
		setActionBar();
		waitDialog = new WaitDialog(this);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		elem = (Element) intent.getSerializableExtra("elem");
		// A missing or blank url extra falls back to the element's own image URL.
		if ((url == null || "".equals(url.trim())) && elem != null) {
			url = elem.wfeml_url;
		}
		// Crop frame size defaults to 160 by 220 when the caller passes none.
		cropWidth = intent.getIntExtra("cropWidth", 160);
		cropHeight = intent.getIntExtra("cropHeight", 220);

		session = new SessionManager(this);
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");

		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
				.build();
		service = restAdapter.create(WPService.class);

		sb_red = (SeekBar) findViewById(R.id.sb_red);
		sb_red.setOnSeekBarChangeListener(this);
		sb_green = (SeekBar) findViewById(R.id.sb_green);
		sb_green.setOnSeekBarChangeListener(this);
		sb_blue = (SeekBar) findViewById(R.id.sb_blue);
		sb_blue.setOnSeekBarChangeListener(this);
		sb_brightness = (SeekBar) findViewById(R.id.sb_brightness);
		sb_brightness.setOnSeekBarChangeListener(this);
		sb_saturation = (SeekBar) findViewById(R.id.sb_saturation);
		sb_saturation.setOnSeekBarChangeListener(this);

		ll = (LinearLayout) findViewById(R.id.ll);
		ll_red = (LinearLayout) findViewById(R.id.ll_red);
		ll_green = (LinearLayout) findViewById(R.id.ll_green);
		ll_blue = (LinearLayout) findViewById(R.id.ll_blue);
		ll_brightness = (LinearLayout) findViewById(R.id.ll_brightness);
		ll_saturation = (LinearLayout) findViewById(R.id.ll_saturation);

		iv_cut = (ImageView) findViewById(R.id.iv_cut);
		iv_cut.setOnClickListener(this);
		iv_color = (ImageView) findViewById(R.id.iv_color);
		iv_color.setOnClickListener(this);
		iv_brightness = (ImageView) findViewById(R.id.iv_other);
		iv_brightness.setOnClickListener(this);
		iv = (ImageView) findViewById(R.id.iv);
		cropimage = (CropImageView) findViewById(R.id.cropimage);

		// The image loads synchronously here. If it fails, none of the drawing objects below are
		// created, which is why later code checks bitmap before touching them.
		bitmap = ImageLoader.getInstance().loadImageSync(url);
		if (bitmap != null) {
			mDrawable = new BitmapDrawable(bitmap);
			iv.setImageBitmap(bitmap);
			cropimage.setDrawable(mDrawable, cropWidth, cropHeight);

			imgHeight = bitmap.getHeight();
			imgWidth = bitmap.getWidth();

			// The first draw uses the identity allMatrix, so tempBitmap starts as an exact copy
			// and crop mode shows the image even before any adjustment.
			tempBitmap = Bitmap.createBitmap(imgWidth, imgHeight,
					bitmap.getConfig());
			canvas = new Canvas(tempBitmap);
			paint = new Paint();
			matrix = new Matrix();
			colorMatrix = new ColorMatrix();
			brightnessMatrix = new ColorMatrix();
			saturationMatrix = new ColorMatrix();
			allMatrix = new ColorMatrix();
			paint.setColorFilter(new ColorMatrixColorFilter(allMatrix));
			paint.setAntiAlias(true);
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the same confirmation as the action bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void back() {
		// The discard-edits confirmation is shown only when an image was loaded; otherwise the
		// activity closes at once.
		if (bitmap != null) {
			DeleteManageDialog dialog = new DeleteManageDialog(
					CollectCropActivity.this,
					this.getString(R.string.edit_pictures),
					this.getString(R.string.giveup_edit));
			dialog.setOnConfirmListener(new DeleteManageDialog.OnConfirmListener() {
				@Override
				public void confirm() {
					CollectCropActivity.this.finish();
				}
			});
			dialog.showDialog();
		} else {
			CollectCropActivity.this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_actionBar:
			back();
			break;
		case R.id.title_linner:
			if(!CollectUtil.isNetworkConnected(this)){
				Toast.makeText(this, this.getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
				break;
			}
			// Save is disabled so a second upload cannot start. It is enabled again when saving or
			// uploading fails. On success the activity finishes.
			title_linner.setClickable(false);
			if (bitmap != null) {
				// Message 1 opens the progress dialog before the worker thread starts, so it is
				// visible while the file is written and uploaded.
				handler.sendEmptyMessage(1);
				new MyThread().start();
			}
			break;
		// 裁剪
		case R.id.iv_cut:
			title_linner.setVisibility(View.VISIBLE);
			// Rebuilding the drawable from tempBitmap makes the crop use the colour-adjusted
			// image. The one-argument setDrawable is used here, while the crop size was set in
			// onCreate.
			mDrawable = new BitmapDrawable(tempBitmap);
			cropimage.setDrawable(mDrawable);
			cropimage.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			break;
		// 颜色
		case R.id.iv_color:
			// Save is hidden in both adjustment modes, so saving is only reachable from crop mode.
			title_linner.setVisibility(View.INVISIBLE);
			cropimage.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
			ll_red.setVisibility(View.VISIBLE);
			ll_green.setVisibility(View.VISIBLE);
			ll_blue.setVisibility(View.VISIBLE);
			ll_brightness.setVisibility(View.GONE);
			ll_saturation.setVisibility(View.GONE);
			break;
		// 其他
		case R.id.iv_other:
			title_linner.setVisibility(View.INVISIBLE);
			cropimage.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
			ll_red.setVisibility(View.GONE);
			ll_green.setVisibility(View.GONE);
			ll_blue.setVisibility(View.GONE);
			ll_brightness.setVisibility(View.VISIBLE);
			ll_saturation.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Runs the save off the main thread. Each failure path sends message 2, which closes the
	 * progress dialog and re-enables save.
	 */
	public class MyThread extends Thread {
		@Override
		public void run() {
			mBitmap = cropimage.getCropImage();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");
			Date date = new Date();
			// A 14-digit timestamp from the pattern becomes the file name under hmc/crop on
			// external storage.
			String croped_s = format.format(date);
			String croped_url1 = Environment.getExternalStorageDirectory()
					.toString() + File.separator + "hmc/crop/" + croped_s
					+ ".png";
			croped_url = croped_url1;
			File imageFile = new File(croped_url);
			Boolean state = false;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Deletes earlier .png files in the folder so only the newest crop stays on disk;
				// creates the folder if it does not exist yet.
				if (imageFile.getParentFile().exists()) {
					File[] files = imageFile.getParentFile().listFiles();
					for (File f : files) {
						if (f.getName().endsWith(".png")) {
							f.delete();
						}
					}
				} else {
					imageFile.getParentFile().mkdirs();
				}
				BufferedOutputStream bos = null;
				try {
					bos = new BufferedOutputStream(
							new FileOutputStream(imageFile));
					// A false result from compress sends message 2, with no exception thrown.
					state = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							bos);
					if (state) {
						// The stream is flushed and closed before encoding so the file on disk is
						// complete; the second close in finally is then harmless.
						bos.flush();
						bos.close();
						doBase64(croped_url);
					} else {
						handler.sendEmptyMessage(2);
					}

				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * A null encoding result counts as a failure, and nothing is uploaded.
	 */
	private void doBase64(String url) {
		String sdpath = url;
		String base64Data = doBase64Coder(sdpath);
		if (base64Data == null) {
			handler.sendEmptyMessage(2);
			return;
		}
		upload(base64Data, sdpath);
	}

	/**
	 * elem must be non-null here, since its fields are read without checks. The upload name is
	 * "images" plus the lower-cased extension of elem.wffilename, e.g. "Photo.JPG" gives
	 * "images.jpg"; a null name or one without a dot gives plain "images".
	 */
	private void upload(String imageData, String sdpath) {
		String elem_type = elem.wffilename;
		String filename = "images";
		if (elem_type != null) {
			int num = elem_type.lastIndexOf(".");
			if (num > -1) {
				String filetype = elem_type.substring(num);
				filetype = filetype.toLowerCase();
				filename = filename + filetype;
			}
		}
		String type = "collect";
		String session_id = sessionId;
		String collect_id = elem.collect_id + "";
		int elem_id = elem.id;
		int wfemltableid = elem.wfemltableid;
		int sortorder = elem.sortorder;
		boolean isGetElem = true;
		CommentRequest request = new CommentRequest();
		request.setImageData(imageData);
		service.uploadCommentBase64_replace(session_id, type, filename,
				collect_id, sortorder, elem_id, wfemltableid, isGetElem,
				request, new retrofit.Callback<CommentResponse2>() {
					@Override
					public void success(CommentResponse2 response,
							Response response2) {
						// Success needs a non-null response whose isSuccess is true. Any other
						// reply re-enables save and shows the failure toast.
						if (response != null && response.isSuccess) {
							CollectOnlyReadActivity.from = 3;
							if (ImagePagerActivity.activity != null) {
								ImagePagerActivity.activity.finish();
							}
							// Clearing both ImageLoader caches makes later loads fetch the image
							// again instead of showing a cached copy.
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().clearDiskCache();
							CollectCropActivity.this.finish();
						} else {
							title_linner.setClickable(true);
							Toast.makeText(CollectCropActivity.this,
									getString(R.string.upload_failed), Toast.LENGTH_SHORT)
									.show();
						}
						waitDialog.stopProgressDialog();
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						title_linner.setClickable(true);
						Toast.makeText(CollectCropActivity.this,
								getString(R.string.upload_failed), Toast.LENGTH_SHORT)
								.show();
						Log.e("failure", "failure");
						waitDialog.stopProgressDialog();
					}
				});
	}

	/**
	 * Re-reads the saved file through AndroidMethod.getimage, writes the result to a second path
	 * with writeSD, reads that file fully into memory and Base64-encodes it with line breaks. The
	 * temporary file is deleted only on the normal path. A read IOException returns null. Any
	 * other exception returns whatever base64Data holds at that point, which is null unless
	 * encoding finished.
	 */
	public static String doBase64Coder(String sdpath) {
		// 解析文件
		Bitmap image = AndroidMethod.getimage(sdpath);
		String path = AndroidMethod.writeSD(image);
		AndroidMethod.clearBmpMemory(image);
		String base64Data = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 将文件转换为字符串
		try {
			FileInputStream fis = new FileInputStream(path);
			int count = 0;
			byte[] buffer = new byte[1024];
			try {
				while (true) {
					// read returns -1 at end of stream, which ends the loop; the byte count limits
					// each write to the bytes actually read.
					if ((count = fis.read(buffer)) >= 0) {
						baos.write(buffer, 0, count);
					} else {
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			base64Data = new String(Base64Coder.encodeLines(baos.toByteArray()));
		} catch (Exception e) {
			return base64Data;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		return base64Data;
	}

	/**
	 * Installs the custom action bar view and wires its back and save areas to onClick.
	 */
	public void setActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common9);
		TextView textView_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		textView_title.setText(getString(R.string.Edit));
		back_actionBar = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(this);
		TextView textView_title11 = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title11);
		textView_title11.setText(this.getString(R.string.Save));
		title_linner = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.title_linner);
		title_linner.setOnClickListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The matrices, paint and canvas exist only when the image loaded, so nothing happens
		// without it.
		if (bitmap != null) {
			float mLumValue;
			float mSaturationValue;
			switch (seekBar.getId()) {
			case R.id.sb_red:
				red = progress;
				break;
			case R.id.sb_green:
				green = progress;
				break;
			case R.id.sb_blue:
				blue = progress;
				break;
			case R.id.sb_brightness:
				// Progress is scaled around 127: a progress of 127 gives 1.0, which leaves
				// brightness unchanged, and 0 scales every channel to 0, giving black.
				mLumValue = progress * 1.0f / 127;
				brightnessMatrix.reset();
				brightnessMatrix.setScale(mLumValue, mLumValue, mLumValue, 1);
				break;
			case R.id.sb_saturation:
				// Progress 0 gives saturation 0, which is greyscale, and 127 gives 1, the original
				// saturation.
				mSaturationValue = progress * 1.0f / 127;
				saturationMatrix.reset();
				saturationMatrix.setSaturation(mSaturationValue);
				break;
			}
			colorMatrix.reset();
			// The fifth column adds a fixed offset to each channel. For example, red = 50 adds 50
			// to every pixel's red value, and the result is clamped to 255.
			colorMatrix.set(new float[] { 1, 0, 0, 0, red, 0, 1, 0, 0, green, 0,
					0, 1, 0, blue, 0, 0, 0, 1, 0 });
			// postConcat applies each matrix after the previous ones, so offsets are added first,
			// then brightness and then saturation. Brightness therefore scales the offsets too:
			// red 50 at brightness 2.0 adds 100.
			allMatrix.reset();
			allMatrix.postConcat(colorMatrix);
			allMatrix.postConcat(brightnessMatrix);
			allMatrix.postConcat(saturationMatrix);
			paint.setColorFilter(new ColorMatrixColorFilter(allMatrix));
			// Redrawing the original rather than tempBitmap keeps adjustments from compounding
			// across changes.
			canvas.drawBitmap(bitmap, matrix, paint);
			iv.setImageBitmap(tempBitmap);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}

	/**
	 * Created during construction on the main thread, so messages from MyThread are handled there:
	 * 1 opens the progress dialog, and 2 closes it and makes save clickable again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				waitDialog
						.startProgressDialog(getString(R.string.Processing));
				break;
			case 2:
				waitDialog.stopProgressDialog();
				title_linner.setClickable(true);
				break;
			}
		}
	};

}
