package com.welnera.bentonotice.fragment;

import android.view.View;

import com.welnera.bentonotice.BaseFragment;

// SKELETON: to be written for real
public class NoticeInfoFragment extends BaseFragment {
	public String teamName;
	public void setNoticeInfoFragment(NoticeInfoFragment f) {}
	public void setNoticePlanFragment(NoticePlanFragment f) {}
	public void setNoticeNeedFragment(NoticeNeedFragment f) {}
	public void updateBadgeView() {}
	public void updateLayout() {}
	@Override
	protected void initParam() {
	}

	@Override
	protected void initViews(View root) {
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
