/*
 * Static helpers that check a phone string is 1 followed by ten digits and read the display width
 * in pixels.
 */
package com.welnera.bentonotice.util;

import android.content.Context;

public class AppUtil {

	/** 11位手机号，1开头 */
	public static boolean isPhone(String phone) {
		return phone != null && phone.matches("^1\\d{10}$");
	}

	/** 屏幕宽度（像素） */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
