/*
 * Draws the department-needs page from the static TeamDetailActivity.announcementResult, one
 * item_department_need row per department with its name, ready time and content. updateLayout can
 * be called again after a new notice, and initData makes the first call once the view exists.
 */
package com.welnera.bentonotice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnera.bentonotice.BaseFragment;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.activity.TeamDetailActivity;
import com.welnera.bentonotice.model.notice.AnnouncementResult;

/**
 * 部门需求页面
 */
public class NoticeNeedFragment extends BaseFragment {

	private LinearLayout ll_department_need_root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.init(inflater, container, R.layout.fragment_notice_need);
	}

	@Override
	protected void initParam() {
	}

	@Override
	protected void initViews(View view) {
		ll_department_need_root = (LinearLayout) view.findViewById(R.id.ll_department_need_root);
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		updateLayout();
	}

	/**
	 * 按TeamDetailActivity.announcementResult重画部门需求，没有时隐藏
	 */
	public void updateLayout() {
		// Must run only after initViews, since the container field is null before that.
		AnnouncementResult result = TeamDetailActivity.announcementResult;
		// Old rows are removed first so each call shows only the current departments. A null
		// result, null data, null list or empty list hides the container.
		ll_department_need_root.removeAllViews();
		if (result != null && result.data != null && result.data.department != null
				&& !result.data.department.isEmpty()) {
			for (AnnouncementResult.Department department : result.data.department) {
				View item = View.inflate(getActivity(), R.layout.item_department_need, null);
				((TextView) item.findViewById(R.id.tv_department_title)).setText(department.name);
				((TextView) item.findViewById(R.id.tv_department_time)).setText(department.ready_time);
				((TextView) item.findViewById(R.id.tv_department_content)).setText(department.content);
				// Rows are added in the order the list gives them.
				ll_department_need_root.addView(item);
			}
			ll_department_need_root.setVisibility(View.VISIBLE);
		} else {
			ll_department_need_root.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
	}
}
