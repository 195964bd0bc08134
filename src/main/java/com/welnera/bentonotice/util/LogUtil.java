/*
 * Debug logging under one fixed tag, silenced whenever BuildConfig.DEBUG is false.
 */
package com.welnera.bentonotice.util;

import android.util.Log;

import com.welnera.bentonotice.BuildConfig;

public class LogUtil {

	private static final String TAG = "bentonotice";

	public static void d(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
