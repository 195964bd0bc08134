/*
 * Holds at most one static blocking dialog: showDialog first closes any previous one, and
 * closeDialog dismisses it and drops the reference, so repeated calls to either are harmless.
 */
package com.welnera.bentonotice.view;

import android.app.Dialog;
import android.content.Context;

import com.welnera.bentonotice.R;

/** 网络请求时的等待框 */
public class CustomCommonDialog {

	private static Dialog dialog;

	public static void showDialog(Context context) {
		closeDialog();
		dialog = new Dialog(context, R.style.ProgressDialog);
		dialog.setContentView(R.layout.layout_common_dialog);
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void closeDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
