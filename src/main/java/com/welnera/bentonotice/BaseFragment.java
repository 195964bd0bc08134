/*
 * Abstract fragment base whose init inflates a layout, runs the setup hooks in order and returns
 * the root view, plus toast helpers for failed HTTP requests.
 */
package com.welnera.bentonotice;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnera.bentonotice.util.ToastUtil;

import java.net.SocketTimeoutException;

import org.apache.http.Header;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/** 加载布局并初始化 */
	public View init(LayoutInflater inflater, ViewGroup container, int resource) {
		// attachToRoot is false, so the view is not added to container here and the returned view
		// is attached by the fragment's host.
		View view = inflater.inflate(resource, container, false);
		initParam();
		// Views get the root passed in because a fragment has no findViewById of its own.
		initViews(view);
		initListener();
		initData();
		return view;
	}

	/** 初始化参数 */
	protected abstract void initParam();

	/** 初始化views */
	protected abstract void initViews(View root);

	/** 初始化监听器 */
	protected abstract void initListener();

	/** 初始化数据 */
	protected abstract void initData();

	@Override
	public abstract void onClick(View v);

	public void doFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		if (statusCode == 0) {
			if (throwable instanceof SocketTimeoutException) {
				// getActivity() must be non-null here, so these helpers only work while the
				// fragment is attached.
				ToastUtil.showToastShort(getActivity().getApplicationContext(), "请求网络超时");
			} else {
				ToastUtil.showToastShort(getActivity().getApplicationContext(), "请检查网络连接");
			}
		} else {
			ToastUtil.showToastShort(getActivity().getApplicationContext(), "网络请求异常");
		}
	}

	public void doResultError() {
		ToastUtil.showToastShort(getActivity().getApplicationContext(), "网络数据异常");
	}
}
