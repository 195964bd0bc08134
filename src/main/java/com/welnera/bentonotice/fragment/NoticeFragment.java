/*
 * Notice screen of a team: a title bar with the team name, an unread badge and a calendar button.
 * Below it sits a three-page ViewPager of info, plan and need fragments, which the owner supplies
 * through setters. Tapping a title or swiping moves the pager, and each page change recolours the
 * titles through switchTitle. The team name and badge count can be pushed in at any time but reach
 * the views only once they exist.
 */
package com.welnera.bentonotice.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import com.welnera.bentonotice.BaseFragment;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.activity.DateChooseActivity;
import com.welnera.bentonotice.activity.TeamDetailActivity;
import com.welnera.bentonotice.view.BadgeView;
import com.umeng.analytics.MobclickAgent;

/**
 * 通告页：剧组名称、未读数、日期选择，下面是通告信息、演员安排、部门需求三部分
 */
public class NoticeFragment extends BaseFragment {

	public String teamName;
	private NoticeInfoFragment noticeInfoFragment;
	private NoticePlanFragment noticePlanFragment;
	private NoticeNeedFragment noticeNeedFragment;
	private ImageView iv_home;
	private TextView tv_team_name;
	private ImageView iv_calendar;
	private TextView tv_badge_container;
	private TextView tv_notice_info;
	private TextView tv_notice_plan;
	private TextView tv_notice_need;
	private ViewPager vp_notice;
	private BadgeView badgeView;

	/**
	 * All three page fragments must be set before initData builds the adapter, which hands back
	 * whatever these fields hold, null included.
	 */
	public void setNoticeInfoFragment(NoticeInfoFragment noticeInfoFragment) {
		this.noticeInfoFragment = noticeInfoFragment;
	}

	public void setNoticePlanFragment(NoticePlanFragment noticePlanFragment) {
		this.noticePlanFragment = noticePlanFragment;
	}

	public void setNoticeNeedFragment(NoticeNeedFragment noticeNeedFragment) {
		this.noticeNeedFragment = noticeNeedFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.init(inflater, container, R.layout.fragment_notice);
	}

	@Override
	protected void initParam() {
	}

	@Override
	protected void initViews(View view) {
		iv_home = (ImageView) view.findViewById(R.id.iv_home);
		tv_team_name = (TextView) view.findViewById(R.id.tv_team_name);
		iv_calendar = (ImageView) view.findViewById(R.id.iv_calendar);
		tv_badge_container = (TextView) view.findViewById(R.id.tv_badge_container);
		tv_notice_info = (TextView) view.findViewById(R.id.tv_notice_info);
		tv_notice_plan = (TextView) view.findViewById(R.id.tv_notice_plan);
		tv_notice_need = (TextView) view.findViewById(R.id.tv_notice_need);
		vp_notice = (ViewPager) view.findViewById(R.id.vp_notice);
		// The badge is attached to tv_badge_container. A non-null badgeView is what
		// updateBadgeView takes as proof that the views are built.
		badgeView = new BadgeView(getActivity());
		badgeView.setTargetView(tv_badge_container);
	}

	@Override
	protected void initListener() {
		iv_home.setOnClickListener(this);
		iv_calendar.setOnClickListener(this);
		tv_notice_info.setOnClickListener(this);
		tv_notice_plan.setOnClickListener(this);
		tv_notice_need.setOnClickListener(this);
		vp_notice.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switchTitle(position);
			}
		});
	}

	@Override
	protected void initData() {
		tv_team_name.setText(teamName);
		// 三部分都保留在内存中，通告请求结束时都能刷新
		vp_notice.setOffscreenPageLimit(2);
		// Positions map 0 to info and 1 to plan; 2 or any other value maps to need. getCount fixes
		// the number of pages at three.
		vp_notice.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return noticeInfoFragment;
				} else if (position == 1) {
					return noticePlanFragment;
				}
				return noticeNeedFragment;
			}

			@Override
			public int getCount() {
				return 3;
			}
		});
		// Colours the titles for the starting page, because the pager does not call onPageSelected
		// for the page it opens on.
		switchTitle(vp_notice.getCurrentItem());
		updateBadgeView();
	}

	/**
	 * 剧组名称以通告请求返回的为准
	 */
	public void setTeamName(String teamName) {
		this.teamName = teamName;
		// Before initViews this field is null, so the name is only stored, and initData puts it on
		// screen later.
		if (tv_team_name != null) {
			tv_team_name.setText(teamName);
		}
	}

	/**
	 * 未读数徽标，数量取TeamDetailActivity.remind
	 */
	public void updateBadgeView() {
		// 通告页还没有显示过时没有徽标
		if (badgeView != null) {
			badgeView.setBadgeCount(TeamDetailActivity.remind);
		}
	}

	/**
	 * Example: position 1 gives the plan title menu_top_tv and the info and need titles
	 * menu_top_tv_un. A position outside 0 to 2 leaves all three titles unselected.
	 */
	private void switchTitle(int position) {
		int unselected = getResources().getColor(R.color.menu_top_tv_un);
		int selected = getResources().getColor(R.color.menu_top_tv);
		tv_notice_info.setTextColor(position == 0 ? selected : unselected);
		tv_notice_plan.setTextColor(position == 1 ? selected : unselected);
		tv_notice_need.setTextColor(position == 2 ? selected : unselected);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home:
			// 回到剧组列表
			getActivity().finish();
			break;
		case R.id.iv_calendar:
			// The date screen is started through the activity rather than this fragment, so the
			// request code arrives unchanged and matches REQUEST_DATE_CODE there.
			Intent intent = new Intent(getActivity(), DateChooseActivity.class);
			// 结果由TeamDetailActivity.onActivityResult处理
			getActivity().startActivityForResult(intent, TeamDetailActivity.REQUEST_DATE_CODE);
			break;
		case R.id.tv_notice_info:
			vp_notice.setCurrentItem(0);
			break;
		case R.id.tv_notice_plan:
			vp_notice.setCurrentItem(1);
			break;
		case R.id.tv_notice_need:
			vp_notice.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换标签时本页被移除后再加入，support-v4 19.1.0保留的子FragmentManager已没有activity，需丢弃
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		// With the field cleared, the next getChildFragmentManager call builds a fresh manager. If
		// the field cannot be found or set, the RuntimeException stops the app rather than letting
		// it run on with the old manager.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only page start and end are reported here, with no MobclickAgent.onResume or onPause as
		// the activities make.
		MobclickAgent.onPageStart("通告页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("通告页");
	}
}
