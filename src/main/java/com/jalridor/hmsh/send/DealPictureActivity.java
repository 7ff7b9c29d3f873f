/*
 * Screen where the user reviews a batch of picked pictures before sending them. One picture is
 * shown large, above a horizontal strip of thumbnails that ends in a null slot for adding more.
 * The user can rotate, crop, delete or annotate each picture. The static oldPosition holds the
 * index of the picture on show. isRotated and isCroped mark unsaved edits to bitmap_normal, and
 * these prompt a save dialog before switching pictures or sending. saveImage writes the edited
 * bitmap as a JPEG under external storage in hmc/send and points the entry at that file. getReady
 * hands the finished list to SelectTargetActivity's static fields, and back clears hmc/send and
 * leaves.
 */
package com.jalridor.hmsh.send;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.collect.crop.CropImageView;
import com.jalridor.hmsh.collect.util.DeleteManageDialog;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.contactgroup.HorizontalListView;
import com.jalridor.hmsh.send.adapter.DealPicture_adapter;
import com.jalridor.hmsh.send.bean.ImageBean;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DealPictureActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView tv_cancel, tv_send;
	private ImageView iv_title_delete, iv_title_rotate, iv_title_crop,
			iv_normal;
	private EditText et_remark;
	private CropImageView iv_crop;
	private HorizontalListView listView;
	private DealPicture_adapter adapter;
	/**
	 * Each rotate tap turns the current result by this amount, because the result replaces
	 * bitmap_normal, so four taps bring the picture back to its starting orientation.
	 */
	private float degrees = 90; // 旋转的角度

	/**
	 * bitmap_normal is the bitmap being shown and edited, and the one saveImage writes;
	 * bitmap_handle only holds a step's result and is set back to null right after.
	 */
	private Bitmap bitmap_normal, bitmap_handle;
	private Matrix matrix; // 操作图片的矩阵

	/**
	 * Static, so it is shared with other classes and outlives this instance; every exit path
	 * (getReady, deleting the last picture, back) resets it to -1.
	 */
	public static int oldPosition = -1; // 获取相关的position

	/**
	 * One ImageBean per picture followed by a single null entry, so size is the picture count plus
	 * one; code below relies on that trailing slot.
	 */
	private ArrayList<ImageBean> images;

	private ArrayList<String> uris;

	private String title;

	private Drawable drawable; // 裁剪最终获取的drawable
	private int crop_width, crop_height;// 裁剪的宽高

	/**
	 * Both flags are set by rotate or crop and cleared when the shown picture changes or the
	 * screen closes; while either is true, sending or switching asks whether to save.
	 */
	private boolean isRotated;// 是否旋转过
	private boolean isCroped;// 是否裁剪过

	/**
	 * Only the value "SelectTargetActivity" is checked; on exit it sets
	 * SelectTargetActivity.isFromDealPicture.
	 */
	private String from;// 判断是哪个界面跳转来的
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_picture);

		title = getString(R.string.Prompt);

		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(this);
		iv_title_delete = (ImageView) findViewById(R.id.iv_title_delete);
		iv_title_delete.setOnClickListener(this);
		iv_title_rotate = (ImageView) findViewById(R.id.iv_title_rotate);
		iv_title_rotate.setOnClickListener(this);
		iv_title_crop = (ImageView) findViewById(R.id.iv_title_crop);
		iv_title_crop.setOnClickListener(this);

		et_remark = (EditText) findViewById(R.id.et_remark);

		listView = (HorizontalListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		iv_normal = (ImageView) findViewById(R.id.iv_normal);
		iv_crop = (CropImageView) findViewById(R.id.iv_crop);

		uris = getIntent().getStringArrayListExtra("uris");
		from = getIntent().getStringExtra("from");
		
		images = new ArrayList<ImageBean>();
		// With pictures passed in, the first one becomes the shown picture.
		if (uris.size() > 0) {
			oldPosition = 0;
			for (int i = 0; i < uris.size(); i++) {
				images.add(new ImageBean(uris.get(i), false, ""));
			}
		}
		// The trailing null is the slot whose click opens the photo picker in onItemClick.
		images.add(null);

		isRotated = false;
		isCroped = false;

		matrix = new Matrix();

		adapter = new DealPicture_adapter(this, images, listView);
		if (DealPicture_adapter.imageLoader != null) {
			try {
				bitmap_normal = DealPicture_adapter.imageLoader
						.loadImageSync(
								"file:///" + images.get(0).getImageUri());
				iv_normal.setImageBitmap(bitmap_normal);
			} catch (OutOfMemoryError e) {
			}
		}
		listView.setAdapter(adapter);
	}
	
	public void getReady(){
		// The remark being typed belongs to the shown picture and is stored before the list is
		// handed over, so it is not lost.
		images.get(oldPosition).setMark(et_remark.getText().toString());

		SelectTargetActivity.images_handled.clear();
		// Drops the trailing null slot so only real pictures reach
		// SelectTargetActivity.images_handled.
		images.remove(images.size() - 1);
		SelectTargetActivity.images_handled.addAll(images);
		SelectTargetActivity.isReady = true;
		if (from != null && "SelectTargetActivity".equals(from)) {
			SelectTargetActivity.isFromDealPicture = true;
		}
		from = null;
		oldPosition = -1;

		isRotated = false;
		isCroped = false;

		finish();
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			back();
			break;
		case R.id.tv_send:

			// Without edits the batch is sent at once; otherwise confirming saves the edited
			// bitmap first, and cancelling sends without the edits.
			if (!isRotated && !isCroped) {
				getReady();
			} else {
				String msg = getString(R.string.sure_save_picture);
				final DeleteManageDialog dealPictureDialog = new DeleteManageDialog(
						this, title,msg);
				dealPictureDialog.setOnConfirmListener(new DeleteManageDialog.OnConfirmListener() {

					@Override
					public void confirm() {
						saveImage();

						getReady();
						
					}
				});
				dealPictureDialog.setOnCancelListener(new DeleteManageDialog.OnCancelListener() {

					@Override
					public void cancel() {
						getReady();
					}
				});
				dealPictureDialog.showDialog();
			}

			break;
		case R.id.iv_title_delete: // 删除按钮
			String msg = getString(R.string.sure_delete_picture);
			final DeleteManageDialog deleteDialog = new DeleteManageDialog(
					this, title,msg);
			deleteDialog.setOnConfirmListener(new DeleteManageDialog.OnConfirmListener() {

				@Override
				public void confirm() {
					isRotated = false;
					isCroped = false;
					bitmap_handle = null;

					// More than two entries means at least two pictures plus the null slot.
					if (images.size() > 2) {
						ImageBean image = images.get(oldPosition);
						String url = image.getImageUri();
						// Only entries marked selected are deleted from disk; saveImage sets that
						// mark on the copies it writes, so the user's source files are left alone.
						if (image.isSelected()) {
							File f = new File(url);
							if (f.exists()) {
								f.delete();
							}
						}
						images.remove(oldPosition);
						// Example: [a,b,c,null] with c shown at 2 becomes [a,b,null]; 3-2=1 is
						// less than 2, so index 1 (b) is shown. Deleting a at 0 leaves 0, which is
						// now b.
						if ((images.size() - 2) < oldPosition) { // 删除的是最后一张时，改为显示前一张
							oldPosition--;
						}
						try {
							bitmap_normal = DealPicture_adapter.imageLoader
									.loadImageSync(
											"file:///"
													+ images.get(oldPosition)
															.getImageUri());
							iv_normal.setImageBitmap(bitmap_normal);
						} catch (OutOfMemoryError e) {
						} // 删除图片后，直接显示下一张
						et_remark.setText(images.get(oldPosition).getMark());
						et_remark.setSelection(images.get(oldPosition).getMark()
								.length());
						iv_normal.setVisibility(View.VISIBLE);
						iv_crop.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} else {
						// Size two is the last picture plus the null slot; it is removed and the
						// screen closes, with a prompt to choose pictures.
						if (images.size() == 2) {
							images.remove(oldPosition);
							adapter.notifyDataSetChanged();
						}
						oldPosition = -1;

						if (from != null && "SelectTargetActivity".equals(from)) {
							SelectTargetActivity.isFromDealPicture = true;
						}
						from = null;
						Toast.makeText(DealPictureActivity.this, getString(R.string.choose_picture),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});
			deleteDialog.showDialog();
			break;
		case R.id.iv_title_rotate: // 旋转按钮
			if (bitmap_normal != null) {
				if (iv_normal.getVisibility() == View.VISIBLE) { // 旋转正常图片
					isRotated = true;
					// Rotating about the centre keeps the picture in place; createBitmap with
					// filtering builds the rotated copy.
					matrix.setRotate(degrees, bitmap_normal.getWidth() / 2f,
							bitmap_normal.getHeight() / 2f); // 一般默认旋转点是图像的左上角
					try {
						bitmap_handle = Bitmap.createBitmap(bitmap_normal, 0, 0,
								bitmap_normal.getWidth(),
								bitmap_normal.getHeight(), matrix, true);
						iv_normal.setImageBitmap(bitmap_handle);
						bitmap_normal = bitmap_handle; // 将旋转后的图作为原图，不必每次旋转都针对于原始的图片
					} catch (OutOfMemoryError e) {
					}
					bitmap_handle = null;
				} else {
					// While the crop view is up, this button only switches back to the normal
					// view, without rotating or setting isRotated.
					iv_normal.setImageBitmap(bitmap_normal);
					iv_normal.setVisibility(View.VISIBLE);
					iv_crop.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.iv_title_crop: // 裁剪按钮
			if (bitmap_normal != null) {
				// The first tap just opens the crop view; a tap while it is open takes the cropped
				// bitmap as the new picture and marks it cropped. Both paths then reload the crop
				// view with bitmap_normal, so cropping can be repeated.
				if (iv_crop.getVisibility() == View.VISIBLE) { // 保存裁剪图片，重复裁剪
					isCroped = true;
					bitmap_handle = iv_crop.getCropImage();
					bitmap_normal = bitmap_handle;
					bitmap_handle = null;
				} else {
					iv_normal.setVisibility(View.GONE);
					iv_crop.setVisibility(View.VISIBLE);
				}
				drawable = new BitmapDrawable(bitmap_normal); // 设置裁剪的状态
				// The crop box is capped at 120 wide and 200 high, then its width is cut to its
				// height if larger. Example: 800x600 gives 120x200; 100x80 gives 100x80, then
				// 80x80.
				if (bitmap_normal.getWidth() > 120) {
					crop_width = 120;
				} else {
					crop_width = bitmap_normal.getWidth();
				}
				if (bitmap_normal.getHeight() > 200) {
					crop_height = 200;
				} else {
					crop_height = bitmap_normal.getHeight();
				}
				if (crop_width > crop_height) {
					crop_width = crop_height;
				}
				iv_crop.setDrawable(drawable, crop_width, crop_height);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		if (images.get(position) != null) { // 点击已有图片，显示大图
			// The current picture's remark is saved before the view may move to another picture;
			// tapping the shown picture itself changes nothing else.
			images.get(oldPosition).setMark(et_remark.getText().toString());

			if (oldPosition != position) {
				if (!isRotated && !isCroped) {
					saveChanged(position);
				} else {
					String msg = getString(R.string.sure_save_picture);
					final DeleteManageDialog changedCancelDialog = new DeleteManageDialog(
							this, title,msg);
					changedCancelDialog
							.setOnConfirmListener(new DeleteManageDialog.OnConfirmListener() {

								@Override
								public void confirm() {
									saveImage();
									saveChanged(position);
								}
							});
					changedCancelDialog
							.setOnCancelListener(new DeleteManageDialog.OnCancelListener() {

								@Override
								public void cancel() {
									saveChanged(position);
								}
							});

					changedCancelDialog.showDialog();

				}
			}
		} else {
			// Size counts the null slot, so below 10 means fewer than nine pictures, and key_max
			// is the room left. Example: six pictures make size 7, so key_max is 3. Request code
			// 103 is matched in onActivityResult.
			if (images.size() < 10) {
				Intent intent = new Intent();
				intent.setClass(this, PhotoSelectorActivity.class);
				intent.putExtra("key_max", 10 - images.size());
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, 103);
			} else {
				Toast.makeText(this, "你最多只能选择9张图片", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void saveImage() {
		String uri = images.get(oldPosition).getImageUri();
		// The file name after the last separator is reused for the copy under hmc/send.
		int index = uri.lastIndexOf(File.separator) + 1;
		String filename = uri.substring(index);
		String tofile = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "hmc/send/" + filename;
		File f = new File(tofile);

		Boolean isSuccess = false;
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		// An existing target file is deleted only when it is this image's own earlier copy, and
		// the new file gets a "t" prefix instead. This keeps the new path different from the one
		// already stored for the image.
		while (f.exists()) {
			if (tofile.equals(uri)) {
				f.delete();
			}
			// Example: if img.jpg already exists the next try is timg.jpg, then ttimg.jpg.
			filename = "t" + filename;
			tofile = Environment.getExternalStorageDirectory().toString()
					+ File.separator + "hmc/send/" + filename;
			f = new File(tofile);
		}
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(f));
			// Full-quality JPEG; if compress fails or an IOException is thrown, isSuccess stays
			// false and the entry keeps its old path.
			isSuccess = bitmap_normal.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (isSuccess) {
			images.get(oldPosition).setSelected(true);
			images.get(oldPosition).setImageUri(tofile);
			adapter.notifyDataSetChanged();
		}
	}

	public void saveChanged(int position) {
		// Switches the display to position: its remark with the cursor at the end, and the normal
		// view.
		et_remark.setText(images.get(position).getMark());
		et_remark.setSelection(images.get(position).getMark().length());
		iv_normal.setVisibility(View.VISIBLE);
		iv_crop.setVisibility(View.GONE);
		bitmap_handle = null;

		if (DealPicture_adapter.imageLoader != null) {
			// The adapter gets the old and new index before the new picture is loaded.
			adapter.updateStatus(oldPosition, position);
			try {
				// Reloading from the file replaces bitmap_normal, so any unsaved rotation or crop
				// is dropped, which is why the flags are cleared below.
				bitmap_normal = DealPicture_adapter.imageLoader
						.loadImageSync(
								"file:///" + images.get(position).getImageUri());
				iv_normal.setImageBitmap(bitmap_normal);
			} catch (OutOfMemoryError e) {
			}
		}
		isRotated = false;
		isCroped = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 103:
				if (data != null && data.getExtras() != null) {
					List<PhotoModel> photos = (List<PhotoModel>) data
							.getExtras().getSerializable("photos");
					if (photos == null || photos.isEmpty()) {
						Toast.makeText(this, getString(
								R.string.choose_picture),
								Toast.LENGTH_LONG).show();
					} else {
						for (PhotoModel photoModel : photos) {
							// Each photo is inserted before the trailing null so the add slot
							// stays last.
							images.add(images.size() - 1,
									new ImageBean(photoModel.getOriginalPath(), false,""));
						}
						adapter.notifyDataSetChanged();
						// Keeps the strip scrolled to the picture that is still on show.
						listView.setSelection(oldPosition);
						
					}
				}
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed to back(), so its dialog appears instead of the
		// screen closing at once.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void back(){
		if (images.size() > 0) {
			String msg = getString(R.string.sure_save_return_picture);
			final DeleteManageDialog deleteDialog = new DeleteManageDialog(
					DealPictureActivity.this, title,msg);
			deleteDialog.setOnConfirmListener(new DeleteManageDialog.OnConfirmListener() {

				@Override
				public void confirm() {
					// Confirming leaving discards the work: files in hmc/send, including copies
					// written by saveImage, are removed and the shared state is reset.
					AndroidMethod.deleteFilesInDir("hmc/send");
					if (from != null && "SelectTargetActivity".equals(from)) {
						SelectTargetActivity.isFromDealPicture = true;
					}
					from = null;

					DealPictureActivity.oldPosition = -1;

					DealPictureActivity.this.isRotated = false;
					DealPictureActivity.this.isCroped = false;
					DealPictureActivity.this.finish();
				}
			});
			deleteDialog.showDialog();
		} else {
			// Same cleanup as the confirm path, done without asking.
			AndroidMethod.deleteFilesInDir("hmc/send");
			if (from != null && "SelectTargetActivity".equals(from)) {
				SelectTargetActivity.isFromDealPicture = true;
			}
			from = null;

			oldPosition = -1;

			isRotated = false;
			isCroped = false;
			finish();
		}
	}

}
