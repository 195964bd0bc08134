/*
 * Stand-in for Xiaomi's push SDK, which no registry serves: it sends nothing and only records the
 * user account and the topics it is given.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MiPushClient {

	private static final List<String> accounts = new ArrayList<String>();
	private static final List<String> topics = new ArrayList<String>();

	public static void setUserAccount(Context context, String account, String category) {
		accounts.clear();
		accounts.add(account);
	}

	public static void subscribe(Context context, String topic, String category) {
		if (!topics.contains(topic)) {
			topics.add(topic);
		}
	}

	public static void unsubscribe(Context context, String topic, String category) {
		topics.remove(topic);
	}

	public static List<String> getAllUserAccount(Context context) {
		return new ArrayList<String>(accounts);
	}

	public static List<String> getAllTopic(Context context) {
		return new ArrayList<String>(topics);
	}
}
