/*
 * The application: keeps the login token and the screens of an open flow, starts ImageLoader and
 * brings back the token stored under key "1".
 */
package com.welnera.bentonotice;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welnera.bentonotice.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

	/** 登录注册等流程中打开的页面，完成后一起关闭 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	public static String token;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		token = CommonUtil.spGetString(this, "1");
	}

	public static void finishAll() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
