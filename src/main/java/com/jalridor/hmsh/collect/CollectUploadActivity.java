/*
 * Lets the user queue local images for a collection, reorder or remove them in a drag-sort list,
 * and upload them one at a time as Base64 data. The static lists and tableids run in parallel by
 * index: each row pairs an UploadBean with its server table id, which stays null until an upload
 * returns one. The upload button marks the first pending row and posts a handler message, which
 * calls doBase64. doBase64 encodes the row and calls upload, and each upload callback calls
 * doBase64 for the next row, so only one request is in flight at a time. The shared state is
 * static, so screenSerial and mySerial tell a cancelled older screen apart from a newer one that
 * now owns the lists.
 */
package com.jalridor.hmsh.collect;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.collect.adapter.CollectUploadAdapter;
import com.jalridor.hmsh.collect.bean.CommentResponse2;
import com.jalridor.hmsh.collect.bean.Element;
import com.jalridor.hmsh.collect.bean.UploadBean;
import com.jalridor.hmsh.collect.util.CancelUploadDialog;
import com.jalridor.hmsh.collect.util.CollectUtil;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.Base64Coder;
import com.jalridor.hmsh.issuenews.IssueNewsGroupPhotoActivity;
import com.jalridor.hmsh.rest.CommentRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CollectUploadActivity extends Activity implements View.OnClickListener {
	private String sessionId;
	public static final int UPLOAD_UPLOADING = 101;
	public static final int UPLOAD_FAILED = 102;
	public static final int UPLOAD_SUCCESS = 103;
	public static final int UPLOAD_SETCOVER_SUCCESS = 104;
	public static final int UPLOAD_SETCOVER_SUCCESSED = 105;

	public static final int request_1 = 108;
	/**
	 * Static so addImage can fill it before or outside an instance; the adapter holds this same
	 * list, and notifyDataSetChanged shows rows added here.
	 */
	public static List<UploadBean> lists = new ArrayList<UploadBean>();
	/**
	 * Must stay index-aligned with lists: every add, move, remove and replace touches both
	 * together.
	 */
	private static List<Object> tableids = new ArrayList<Object>();
	public static int imageUploadSuccessNum = 0; // 成功数量
	/**
	 * Position of the row doBase64 is working on; callbacks reset it from the bean's current
	 * position because dragging can move rows mid-upload.
	 */
	private int listsIndex = 0;
	private DragSortListView listview;
	public static LinearLayout title_linner;
	private CollectUploadAdapter adapter;
	private String collection_id;
	private WPService service;
	private String endpoint;
	private LinearLayout back_actionBar;
	private SessionManager session;

	public static final int FLAG1 = 11;
	public static final int FLAG2 = 12;
	private int flag = 0;
	private Button bt_uplaod;
	private ImageView iv_addImg;
	private boolean isUploading = false; // 是否正在上传
	private boolean isCancelUplaoded = false;
	/**
	 * Incremented once per onCreate, so only the newest screen's mySerial equals it.
	 */
	private static int screenSerial = 0;
	private int mySerial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBar();

		setContentView(R.layout.activity_collect_upload);

		// 清空list
		lists.clear();
		tableids.clear();
		imageUploadSuccessNum = 0;
		mySerial = ++screenSerial;

		// 网络参数
		collection_id = getIntent().getStringExtra("collect_id");
		session = new SessionManager(this);
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");

		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint)
				.build();
		service = restAdapter.create(WPService.class);

		listview = (DragSortListView) findViewById(android.R.id.list);
		bt_uplaod = (Button) findViewById(R.id.bt_upload);
		bt_uplaod.setOnClickListener(this);
		iv_addImg = (ImageView)findViewById(R.id.iv_addImg);
		iv_addImg.setOnClickListener(this);
		// 设置拖动监听
		listview.setDropListener(onDrop);
		// 设置移除监听
		listview.setRemoveListener(onRemove);
		// 打开拖拽模式
		listview.setDragEnabled(true);
		// The adapter gets the same list objects, so its reorder and remove calls change what
		// upload and doBase64 read.
		adapter = new CollectUploadAdapter(CollectUploadActivity.this, tableids,
				lists, collection_id, sessionId, service, listview);
		listview.setAdapter(adapter);

		// -1 when no flag was passed, which adds no initial rows; FLAG1 carries a single path and
		// FLAG2 a list of paths, both under the key "path".
		flag = getIntent().getIntExtra("flag", -1);
		if (flag == FLAG1) {
			String path = getIntent().getStringExtra("path");
			addImage(path);
			adapter.notifyDataSetChanged();
		}else if(flag==FLAG2){
			ArrayList<String> paths = getIntent().getStringArrayListExtra(
					"path");
			addImage(paths);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.title_linner:
			// Any row not yet uploaded makes leaving need confirmation; after confirming, the
			// other collection screens are closed and the read screen is reopened in edit mode.
			if (lists.size() > imageUploadSuccessNum) {
					final CancelUploadDialog dialog = new CancelUploadDialog(
							CollectUploadActivity.this, getString(R.string.is_giveup_upload));
					dialog.setOnConfirmListener(new CancelUploadDialog.OnConfirmListener() {
						public void confirm() {
							isCancelUplaoded = true;
							if (CollectOnlyReadActivity.activity != null) {
								CollectOnlyReadActivity.activity.finish();
							}
							if (CollectManageActivity.activity != null) {
								CollectManageActivity.activity.finish();
							}
							Intent intent = new Intent();
							intent.setClass(CollectUploadActivity.this,
									CollectOnlyReadActivity.class);
							intent.putExtra("mode", "edit");
							intent.putExtra("collect_id", collection_id);
							startActivity(intent);
							finish();
						}
					});
					dialog.showDialog();
			} else {
				lists.clear();
				imageUploadSuccessNum = 0;
				if (CollectManageActivity.activity != null) {
					CollectManageActivity.activity.finish();
				}
				// An open read screen is reused and flagged through its static from field instead
				// of starting a second one.
				if (CollectOnlyReadActivity.activity == null) {
					Intent intent = new Intent();
					intent.setClass(CollectUploadActivity.this,
							CollectOnlyReadActivity.class);
					intent.putExtra("mode", "edit");
					intent.putExtra("collect_id", collection_id);
					startActivity(intent);
				} else {
					CollectOnlyReadActivity.from = 1;
				}
				finish();
			}
			break;
		case R.id.iv_addImg:
			Intent intent = new Intent();
			intent.setClass(CollectUploadActivity.this, IssueNewsGroupPhotoActivity.class);
			intent.putExtra("flag", "upload-1");
			// onActivityResult only refreshes the adapter and adds no rows itself.
			startActivityForResult(intent, request_1);
			break;
		case R.id.bt_upload:
			if(!isUploading&&lists.size()>0){
				
				if(!CollectUtil.isNetworkConnected(CollectUploadActivity.this)){
					Toast.makeText(CollectUploadActivity.this, getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// n ends at the first row whose state is 0 or failed; with states [103, 102, 0] it
				// stops at 1. If no row matches, n reaches lists.size() and the all-uploaded toast
				// is shown instead.
				int n = 0;
				for (UploadBean b : lists) {
					if (lists.get(n).getState() == 0
							|| lists.get(n).getState() == UPLOAD_FAILED) {
						listsIndex = n;
						isUploading = true;
						adapter.updateState(listsIndex, UPLOAD_UPLOADING);
						// The handler runs doBase64 on the main thread after 50 ms, once the row
						// is already shown as uploading.
						handler.sendEmptyMessageDelayed(1, 50);
						break;
					} else {
						n++;
					}
				}

				if (n == lists.size()) {
					Toast toast=Toast.makeText(CollectUploadActivity.this,
							getString(R.string.upload_all), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}else if(isUploading){
				Toast.makeText(CollectUploadActivity.this,
						getString(R.string.Uploading), Toast.LENGTH_SHORT).show();
			}

			break;

		}
	}

	/**
	 * 拖动监听
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// The bean and its table id are moved together so the parallel lists stay aligned.
			if (from != to) {
				UploadBean item = (UploadBean) adapter.getItem(from);
				Object id = tableids.get(from);
				adapter.changePosition(item, id, from, to);
			}
		}
	};

	/**
	 * 移除删监听
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			adapter.onlyRemove(which);
		}
	};

	public static void addImage(String path) {
		// A null placeholder keeps tableids the same length as lists; state 0 marks a row that was
		// never tried.
		tableids.add(null);
		lists.add(new UploadBean(0, path));
	}

	public static void addImage(List<String> paths) {
		for (String str : paths) {
			tableids.add(null);
			lists.add(new UploadBean(0, str));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == request_1) {
			adapter.notifyDataSetChanged();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void setActionBar() {
		ActionBar actionBar = getActionBar();
		// CUSTOM是自定义左上角的界面
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common9); // 自定义actionbar
		TextView text = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		text.setText(getString(R.string.upload_photo));

		back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();

			}
		});

		TextView text_actionBar = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title11);
		text_actionBar.setText(getString(R.string.go_look));
		title_linner = (LinearLayout) actionBar.getCustomView().findViewById(R.id.title_linner);
		title_linner.setOnClickListener(this);

		// Hidden until the first successful upload makes it visible.
		title_linner.setVisibility(View.INVISIBLE);
	}

	/**
	 * 
	 * 返回操作
	 */
	public void back() {
		// The confirm path only sets the cancel flag and finishes; the in-flight callback then
		// clears the shared lists, as long as no newer screen has taken them over.
		if (lists.size() > imageUploadSuccessNum) {
			final CancelUploadDialog dialog = new CancelUploadDialog(
					CollectUploadActivity.this, getString(R.string.is_giveup_upload));
			dialog.setOnConfirmListener(new CancelUploadDialog.OnConfirmListener() {
				public void confirm() {
					isCancelUplaoded = true;
					if (CollectOnlyReadActivity.activity != null) {
						CollectOnlyReadActivity.from = 1;
					}
					finish();
				}
			});
			dialog.showDialog();
		} else {
			if (CollectOnlyReadActivity.activity != null) {
				CollectOnlyReadActivity.from = 1;
			}
			lists.clear();
			tableids.clear();
			imageUploadSuccessNum = 0;
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Consumed so the system does not finish the screen before back() asks for confirmation.
		case KeyEvent.KEYCODE_BACK:
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void doBase64() {

		int listsSize = lists.size();
		// An index past the end ends the upload chain without sending anything.
		if (listsSize > 0 && listsIndex < listsSize) {

			int x = lists.get(listsIndex).getState();
			// Rows in any other state, such as already uploaded, are skipped by recursing with the
			// next index; index 0 passes whatever its state.
			if (x == 0 || x == UPLOAD_FAILED || x == UPLOAD_UPLOADING
					|| listsIndex == 0) {
				adapter.updateState(listsIndex, UPLOAD_UPLOADING);
				String sdpath = lists.get(listsIndex).getPath();

				// 对所需要上传的数据进行base64编码
				String str = doBase64Coder(sdpath);
				upload(str, sdpath, null, listsIndex);
			} else {
				listsIndex++;
				doBase64();
			}

		}
	}

	/**
	 * Decodes the image at sdpath, writes the result to a temporary file, frees the bitmap, then
	 * reads that file back and Base64-encodes its bytes.
	 */
	public static String doBase64Coder(String sdpath) {
		Bitmap bit = AndroidMethod.getimage(sdpath);
		String path = AndroidMethod.writeSD(bit);
		AndroidMethod.clearBmpMemory(bit);

		String str = null;

		try {
			FileInputStream inputStream = new FileInputStream(path);
			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			try {
				// read returns -1 at end of stream; with a 1024-byte buffer it never returns 0
				// before that.
				while ((len = inputStream.read(buffer)) >= 0) {
					outstr.write(buffer, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				inputStream.close();
			}
			byte[] imgByte = outstr.toByteArray();
			str = new String(Base64Coder.encodeLines(imgByte));
		} catch (Exception e) {
			// On any failure the result is null and the temporary file is left in place.
			return str;
		}

		File file = new File(path);
		if (file.exists())
			file.delete();

		return str;
	}

	/**
	 * 上传一个图片
	 */
	private void upload(String str, String sdpath, String wfComSort,
			final int index) {
		String comObj = "collect";
		String comObj_id = collection_id;
		String comSort = "images";
		String session_id = sessionId;

		if (sdpath != null) {
			// The lowercased extension is appended to the sort key, so "/x/IMG.JPG" sends
			// "images.jpg", and a path with no dot sends just "images".
			int index2 = sdpath.lastIndexOf(".");
			if (index2 > -1) {
				comSort += sdpath.substring(index2).toLowerCase();
			}
		}

		boolean onlyGetElem = true;

		CommentRequest cr = new CommentRequest();
		cr.setImageData(str);

		// Held so the callback can look up the row's position after it has been dragged elsewhere.
		final UploadBean uploadBean = lists.get(index);
		service.uploadCommentBase64_collect(session_id, comObj, comSort,
				comObj_id, wfComSort, onlyGetElem, cr,
				new Callback<CommentResponse2>() {

					@Override
					public void success(CommentResponse2 arg0, Response arg1) {
						// After the user gave up, the chain stops here and the shared state is
						// reset, unless a newer screen now uses it, instead of moving to the next row.
						if (isCancelUplaoded) {
							if (mySerial == screenSerial) {
								lists.clear();
								tableids.clear();
								imageUploadSuccessNum = 0;
							}
						} else {
						listsIndex = lists.indexOf(uploadBean);
						if (arg0 != null && arg0.isSuccess()) {
							if (arg0.getElems() != null
									&& arg0.getElems().size() > 0) {
								// Replaces the row's null placeholder with the table id of the
								// first returned element.
								tableids.remove(listsIndex);
								tableids.add(listsIndex, ((Element) arg0.getElems().get(0)).wfemltableid);
							}
							imageUploadSuccessNum++;
							adapter.updateState(listsIndex, UPLOAD_SUCCESS);
							if (CollectManageActivity.activity != null) {
								// Signals the manage screen through its static field that its data
								// changed.
								CollectManageActivity.from = 1;
							}
							title_linner.setVisibility(View.VISIBLE);
							listsIndex++;
							doBase64();
						} else {
							adapter.updateState(listsIndex, UPLOAD_FAILED);
							listsIndex++;
							doBase64();
						}
						// doBase64 returns with listsIndex below size when it sent another row,
						// and with listsIndex equal to size when nothing was left to send, which
						// ends the run.
						if (listsIndex == lists.size()) {
							CollectUploadAdapter.isSuccess = true;
							isUploading = false;
						}
					}}

					@Override
					public void failure(RetrofitError arg0) {
						String msg = "failure";
						if(arg0!=null){
							msg = arg0.getMessage() + "";
						}
						Log.e("msg", msg);
						if (isCancelUplaoded) {
							if (mySerial == screenSerial) {
								lists.clear();
								tableids.clear();
								imageUploadSuccessNum = 0;
							}
						} else {
							listsIndex = lists.indexOf(uploadBean);
							adapter.updateState(listsIndex, UPLOAD_FAILED);
							listsIndex++;
							doBase64();
							if (listsIndex == lists.size()) {
								isUploading = false;
							}
						}
					}
				});
	}

	/**
	 * Any message, whatever its what value, starts or resumes the chain at the current listsIndex.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			doBase64();
		}
	};
}
