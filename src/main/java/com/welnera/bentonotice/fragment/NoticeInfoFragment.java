/*
 * Draws the notice's info page from the static TeamDetailActivity.announcementResult: date and
 * weather, time plan rows, today's shooting plan rows, and remarks. updateLayout rebuilds
 * everything on each call and hides every block that has no data, so the owner can call it again
 * after a new notice arrives. initData makes the first call once the views exist.
 */
package com.welnera.bentonotice.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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
 * 通告信息页面：日期天气、时间安排、今日拍摄计划、备注
 */
public class NoticeInfoFragment extends BaseFragment {

	private LinearLayout ll_date_weather_root;
	private TextView tv_date;
	private TextView tv_week;
	private TextView tv_days;
	private TextView tv_weather;
	private TextView tv_wen_du;
	private TextView tv_wind;
	private TextView tv_ri_chu;
	private TextView tv_ri_luo;
	private LinearLayout ll_time_plan_root;
	private LinearLayout ll_time_plan;
	private LinearLayout ll_today_plan_root;
	private LinearLayout ll_today_plan;
	private LinearLayout ll_bei_zhu_root;
	private TextView tv_bei_zhu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.init(inflater, container, R.layout.fragment_notice_info);
	}

	@Override
	protected void initParam() {
	}

	@Override
	protected void initViews(View view) {
		ll_date_weather_root = (LinearLayout) view.findViewById(R.id.ll_date_weather_root);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		tv_week = (TextView) view.findViewById(R.id.tv_week);
		tv_days = (TextView) view.findViewById(R.id.tv_days);
		tv_weather = (TextView) view.findViewById(R.id.tv_weather);
		tv_wen_du = (TextView) view.findViewById(R.id.tv_wen_du);
		tv_wind = (TextView) view.findViewById(R.id.tv_wind);
		tv_ri_chu = (TextView) view.findViewById(R.id.tv_ri_chu);
		tv_ri_luo = (TextView) view.findViewById(R.id.tv_ri_luo);
		ll_time_plan_root = (LinearLayout) view.findViewById(R.id.ll_time_plan_root);
		ll_time_plan = (LinearLayout) view.findViewById(R.id.ll_time_plan);
		ll_today_plan_root = (LinearLayout) view.findViewById(R.id.ll_today_plan_root);
		ll_today_plan = (LinearLayout) view.findViewById(R.id.ll_today_plan);
		ll_bei_zhu_root = (LinearLayout) view.findViewById(R.id.ll_bei_zhu_root);
		tv_bei_zhu = (TextView) view.findViewById(R.id.tv_bei_zhu);
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		updateLayout();
	}

	/**
	 * 按TeamDetailActivity.announcementResult重画，没有数据的部分隐藏
	 */
	public void updateLayout() {
		// Reads shared static state, not an argument, and must run only after initViews, since
		// every view field is null before that. A null result or null data hides all four blocks.
		AnnouncementResult result = TeamDetailActivity.announcementResult;
		AnnouncementResult.Announcemen data = result == null ? null : result.data;
		// Rows are cleared first so a second call replaces the earlier rows instead of adding to
		// them.
		ll_time_plan.removeAllViews();
		ll_today_plan.removeAllViews();
		// 日期天气
		if (data != null) {
			tv_date.setText(data.time);
			tv_week.setText(data.week);
			// Example: day "3" shows "第3天", while a null or empty day shows nothing.
			tv_days.setText(TextUtils.isEmpty(data.day) ? "" : "第" + data.day + "天");
			// With no weather object the weather texts are left as they were, while the date block
			// still shows.
			if (data.weather != null) {
				tv_weather.setText(data.weather.weather);
				tv_wen_du.setText(data.weather.temperature);
				tv_wind.setText(data.weather.wind);
				tv_ri_chu.setText("日出 " + data.weather.sunrise);
				tv_ri_luo.setText("日落 " + data.weather.sunset);
			}
			ll_date_weather_root.setVisibility(View.VISIBLE);
		} else {
			ll_date_weather_root.setVisibility(View.GONE);
		}
		// 时间安排
		if (data != null && data.timePlan != null && !data.timePlan.isEmpty()) {
			// One item_time_plan row is built per entry, in list order, with the label in tv_plan
			// and the content in tv_time. An empty or missing list hides the block.
			for (AnnouncementResult.TimePlan timePlan : data.timePlan) {
				View item = View.inflate(getActivity(), R.layout.item_time_plan, null);
				((TextView) item.findViewById(R.id.tv_plan)).setText(timePlan.label);
				((TextView) item.findViewById(R.id.tv_time)).setText(timePlan.content);
				ll_time_plan.addView(item);
			}
			ll_time_plan_root.setVisibility(View.VISIBLE);
		} else {
			ll_time_plan_root.setVisibility(View.GONE);
		}
		// 今日拍摄计划
		if (data != null && data.jobPlan != null && !data.jobPlan.isEmpty()) {
			// Each job plan becomes one item_today_plan row. Example: indoor_outdoor "A" and
			// day_night "B" show "A B", and play_lens 12 shows "第12场".
			for (AnnouncementResult.JobPlan jobPlan : data.jobPlan) {
				View item = View.inflate(getActivity(), R.layout.item_today_plan, null);
				((TextView) item.findViewById(R.id.tv_play_type)).setText(jobPlan.indoor_outdoor + " " + jobPlan.day_night);
				((TextView) item.findViewById(R.id.tv_play_lens)).setText("第" + jobPlan.play_lens + "场");
				((TextView) item.findViewById(R.id.tv_play_address)).setText(jobPlan.address);
				((TextView) item.findViewById(R.id.tv_play_content)).setText(jobPlan.content);
				((TextView) item.findViewById(R.id.tv_user_list)).setText("人员：" + jobPlan.user_list);
				ll_today_plan.addView(item);
			}
			ll_today_plan_root.setVisibility(View.VISIBLE);
		} else {
			ll_today_plan_root.setVisibility(View.GONE);
		}
		// 备注
		if (data != null && !TextUtils.isEmpty(data.remarks)) {
			// Remarks show only when non-empty; an empty string hides the block just as a missing
			// one does.
			tv_bei_zhu.setText(data.remarks);
			ll_bei_zhu_root.setVisibility(View.VISIBLE);
		} else {
			ll_bei_zhu_root.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
	}
}
