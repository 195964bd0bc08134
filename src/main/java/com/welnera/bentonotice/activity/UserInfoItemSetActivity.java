package com.welnera.bentonotice.activity;

import android.view.View;

import com.welnera.bentonotice.BaseActivity;

// SKELETON: to be written for real
public class UserInfoItemSetActivity extends BaseActivity {
	@Override
	protected void initParam() {
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
	}
}
