/*
 * Same setup-hook and failure-toast base as for plain activities, but built on the support
 * FragmentActivity so subclasses can host support fragments.
 */
package com.welnera.bentonotice;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welnera.bentonotice.util.ToastUtil;

import java.net.SocketTimeoutException;

import org.apache.http.Header;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	public void setContentView(int layoutResID) {
		// Hooks run after the layout is inflated, in the order params, views, listeners, data, so
		// later steps can use what earlier ones set.
		super.setContentView(layoutResID);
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

	/**
	 * @param statusCode
	 *            网络请求时的statusCode <br/>
	 *            0,表示可能没网络,或者服务器未开启等<br/>
	 */
	public void doFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// For example, status 0 with a SocketTimeoutException shows the timeout toast, while
		// status 500 shows the generic request-error toast.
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
