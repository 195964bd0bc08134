/*
 * Stand-in for Umeng's update SDK, which no registry serves: the check finds no update.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
