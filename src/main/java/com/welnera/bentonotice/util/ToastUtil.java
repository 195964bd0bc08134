/*
 * Shows the given text as a short or long toast, building a new Toast on every call.
 */
package com.welnera.bentonotice.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
