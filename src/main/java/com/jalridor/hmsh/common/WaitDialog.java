package com.jalridor.hmsh.common;

import android.content.Context;

import com.jalridor.hmsh.R;

/**
 * The wait box the screens show while a request runs: startProgressDialog shows it with a
 * message, stopProgressDialog closes it.
 */
public class WaitDialog {
	private final Context context;
	private CustomProgressDialog progressDialog;

	public WaitDialog(Context context) {
		this.context = context;
	}

	public void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(context);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	/** Shows the box with the plain loading message. */
	public void show() {
		startProgressDialog(context.getString(R.string.loading_now));
	}

	public void dismiss() {
		stopProgressDialog();
	}

	/** Changes the message of the box; a closed box stays closed. */
	public void setMessage(String message) {
		if (progressDialog != null) {
			progressDialog.setMessage(message);
		}
	}
}
