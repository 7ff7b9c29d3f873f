package com.jalridor.hmsh.collect.util;

import android.content.Context;

import com.jalridor.hmsh.R;

/**
 * Asks whether the photo shown is to be deleted.
 */
public class DeleteImageDialog extends DeleteManageDialog {

	public DeleteImageDialog(Context context) {
		super(context, context.getString(R.string.delete_photo), context.getString(R.string.sure_delete_picture));
	}

	public interface OnConfirmListener extends DeleteManageDialog.OnConfirmListener {
	}
}
