/*
 * Abstract activity base that runs the subclass setup hooks in a fixed order whenever a layout
 * resource is set, and turns HTTP failures into short toast messages.
 */
package com.welnera.bentonotice;

import android.app.Activity;
import android.view.View;

import com.welnera.bentonotice.util.ToastUtil;

import java.net.SocketTimeoutException;

import org.apache.http.Header;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Runs after super.setContentView so initViews can find the inflated views; other
		// setContentView overloads skip these hooks.
		initParam();
		initViews();
		initListener();
		initData();
	}

	/** 初始化参数 */
	protected abstract void initParam();

	/** 初始化views */
	protected abstract void initViews();

	/** 初始化监听器 */
	protected abstract void initListener();

	/** 初始化数据 */
	protected abstract void initData();

	@Override
	public abstract void onClick(View v);

	public void doFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// Status 0 means no HTTP response arrived; a timeout gets its own message, and any other
		// cause gets a connection hint.
		if (statusCode == 0) {
			if (throwable instanceof SocketTimeoutException) {
				ToastUtil.showToastShort(getApplicationContext(), "请求网络超时");
			} else {
				ToastUtil.showToastShort(getApplicationContext(), "请检查网络连接");
			}
		} else {
			ToastUtil.showToastShort(getApplicationContext(), "网络请求异常");
		}
	}

	public void doResultError() {
		ToastUtil.showToastShort(getApplicationContext(), "网络数据异常");
	}
}
