/*
 * Stand-in for the Xiaomi push SDK's receiver base: the SDK delivers a tapped notification as a
 * broadcast whose extra "message" holds the MiPushMessage, and hands it to
 * onNotificationMessageClicked.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String KEY_MESSAGE = "message";

	@Override
	public void onReceive(Context context, Intent intent) {
		MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE);
		if (message != null) {
			onNotificationMessageClicked(context, message);
		}
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}
}
