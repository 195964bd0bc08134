/*
 * Stateless static helpers shared by the screens: string reads and writes in the default
 * SharedPreferences, the soft keyboard, MD5 hex digests, a confirm dialog, dp-to-pixel conversion,
 * and Date/String formatting.
 */
package com.welnera.bentonotice.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {

	public static String spGetString(Context context, String key) {
		// A missing key reads as an empty string, never null, so callers test the length rather
		// than checking for null.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	public static void spPutString(Context context, String key, String value) {
		// commit() writes synchronously, so a read made straight after this call already sees the
		// new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/** 弹出软键盘 */
	public static void showInputManager(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 32位小写md5 */
	public static String md5(String text) {
		try {
			// The digest is taken over the UTF-8 bytes; a null text fails here and comes out
			// wrapped by the catch below.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes each byte unsigned and %02x pads it, so -1 gives "ff",
				// 10 gives "0a", and the 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions, such as an unknown algorithm or encoding, are rethrown
			// unchecked, so callers need no try block.
			throw new RuntimeException(e);
		}
	}

	/** 确认对话框，点确定时调用listener */
	public static void dialog(Context context, String message, String title, DialogInterface.OnClickListener listener) {
		// The cancel button has no listener and only dismisses the dialog; the listener runs only
		// on the positive button.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", listener).setNegativeButton("取消", null).show();
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 18dip at
		// density 2.75 is 49.5, plus 0.5 gives 50.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String date2Str(Date date, String format) {
		// A new formatter is built on each call with the default locale, so no formatter instance
		// is shared between threads.
		return new SimpleDateFormat(format).format(date);
	}

	public static Date str2Date(String str, String format) {
		try {
			return new SimpleDateFormat(format).parse(str);
		} catch (ParseException e) {
			// Unparsable text yields the current time instead of null or an exception.
			return new Date();
		}
	}
}
