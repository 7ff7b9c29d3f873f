package com.jalridor.hmsh.collect.util;

import android.content.Context;

import com.jalridor.hmsh.R;

/**
 * Asks whether the photos still waiting are to be given up.
 */
public class CancelUploadDialog extends DeleteManageDialog {

	public CancelUploadDialog(Context context, String msg) {
		super(context, context.getString(R.string.cancel_upload), msg);
	}

	public interface OnConfirmListener extends DeleteManageDialog.OnConfirmListener {
	}
}
