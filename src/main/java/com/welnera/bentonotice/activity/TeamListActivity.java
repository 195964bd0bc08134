/*
 * Lists the teams the current user belongs to as a grid of square tiles, followed by one extra
 * tile that opens team search. The list is fetched again in every onResume by requestMyTeam, which
 * replaces the list field and notifies TeamAdapter; the adapter's count always adds one cell for
 * the search tile. Tapping a team tile opens TeamDetailActivity, and tapping the small info icon
 * on a tile opens TeamInfoActivity with the team id and jurisdiction stored as view tags. The
 * header buttons open settings or team creation, and building each team tile also subscribes the
 * device to that team's push topic by id.
 */
package com.welnera.bentonotice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.model.team.MyTeamResult;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.AppUtil;
import com.welnera.bentonotice.util.CommonUtil;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.BadgeView;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 获取该用户所有剧组 剧组列表
 */
public class TeamListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ImageView iv_my_info;
	private TextView tv_create;
	private GridView gv_team;

	private TeamAdapter adapter;

	/**
	 * Replaced as a whole by requestMyTeam; the adapter reads this field on each call, so it
	 * always sees the latest list.
	 */
	private List<MyTeamResult.Team> list;
	/**
	 * Set to true by TeamInfoActivity after a successful team exit; it is static so it can be set
	 * without a reference to this screen.
	 */
	public static boolean isNeedRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_list);

		// Starts the update check once each time the activity is created.
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void initParam() {
		list = new ArrayList<MyTeamResult.Team>();
		adapter = new TeamAdapter();
	}

	@Override
	protected void initViews() {
		iv_my_info = (ImageView) findViewById(R.id.iv_my_info);
		tv_create = (TextView) findViewById(R.id.tv_create);
		gv_team = (GridView) findViewById(R.id.gv_team);

		gv_team.setSelector(R.color.alpha);
	}

	@Override
	protected void initListener() {
		gv_team.setOnItemClickListener(this);
		iv_my_info.setOnClickListener(this);
		tv_create.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Attaches the adapter while the list is still empty; team tiles appear once
		// requestMyTeam, called from onResume, gets a reply.
		gv_team.setAdapter(adapter);
	}

	/**
	 * 请求我加入的剧组
	 */
	private void requestMyTeam() {
		ApiUtil.Team.myTeam(new RequestParams(), new ApiUtil.HttpResponseHandler() {

			@Override
			public void onStart() {
				CustomCommonDialog.showDialog(TeamListActivity.this);
			}

			@Override
			public void onFinish() {
				CustomCommonDialog.closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				MyTeamResult result = JsonUtil.fromJson(responseString, MyTeamResult.class);
				if (result == null) {
					doResultError();
				} else if (result.ret == 0) {
					// The field is assigned before notifying, because getCount and getView read it
					// directly.
					list = result.data;
					adapter.notifyDataSetChanged();
				} else {
					// A ret of -81 empties the grid down to the search tile before the message is
					// shown; other error codes keep the previous tiles.
					if (result.ret == -81) {
						list = new ArrayList<MyTeamResult.Team>();
						adapter.notifyDataSetChanged();
					}
					ToastUtil.showToastShort(getApplicationContext(), result.msg);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				doFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_my_info:// 设置
			// Hands this instance to UserInfoSetActivity through a static field before starting
			// it.
			UserInfoSetActivity.teamListActivity = this;
			Intent settingsIntent = new Intent(this, UserInfoSetActivity.class);
			startActivity(settingsIntent);
			break;

		case R.id.tv_create:
			Intent createIntent = new Intent(this, TeamCreateActivity.class);
			startActivity(createIntent);
			overridePendingTransition(R.anim.anim_up, R.anim.anim_null);
			break;

		case R.id.view_team_icon_i:
			// Both tags are set on the info icon in getView, so this case fires only from a team
			// tile's info icon.
			String tid = (String) v.getTag(R.id.tid);
			String jurisdiction = (String) v.getTag(R.id.jurisdiction);

			Intent intent = new Intent(this, TeamInfoActivity.class);
			// These are the same extra keys that TeamInfoActivity reads in initParam.
			intent.putExtra("7", tid);
			intent.putExtra("10", jurisdiction);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The search tile sits at index list.size(); with three teams, for example, positions 0 to
		// 2 are teams and 3 opens search.
		if (position == list.size()) {// 搜索/加入
			Intent intent = new Intent(this, TeamSearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_up, R.anim.anim_null);
		} else {
			Intent intent = new Intent(this, TeamDetailActivity.class);
			MyTeamResult.Team team = (MyTeamResult.Team) parent.getItemAtPosition(position);
			intent.putExtra("7", team.id);
			intent.putExtra("1", team.name);
			intent.putExtra("10", team.jurisdiction);
			// remind arrives as a string, so Integer.valueOf throws NumberFormatException if it is
			// not numeric.
			intent.putExtra("13", Integer.valueOf(team.remind));
			startActivity(intent);
		}
	}

	private class TeamAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One cell more than the number of teams, for the trailing search tile; a null list
			// still yields that single tile.
			return list == null ? 1 : list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call instead of reusing convertView, which the
			// ViewHolder lint suppression covers.
			View view = View.inflate(TeamListActivity.this, R.layout.item_team_list, null);
			RelativeLayout rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);

			// 动态修改
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl_item.getLayoutParams();
			int marginPx = CommonUtil.dip2px(getApplicationContext(), 40);
			// Fits three tiles per row: if 40dp converts to 120px on a 1080-pixel-wide screen,
			// each tile is (1080 - 120) / 3 = 320px square.
			int tileSize = (AppUtil.getWidth(getApplicationContext()) - marginPx) / 3;
			layoutParams.height = tileSize;
			layoutParams.width = tileSize;
			rl_item.setLayoutParams(layoutParams);

			ImageView iv_team_pic = (ImageView) rl_item.findViewById(R.id.iv_team_pic);
			View iv_team_pic_dark = rl_item.findViewById(R.id.iv_team_pic_dark);// 黑色底
			View view_team_icon_i = rl_item.findViewById(R.id.view_team_icon_i);// i图标
			view_team_icon_i.setOnClickListener(TeamListActivity.this);
			TextView tv_team_name = (TextView) rl_item.findViewById(R.id.tv_team_name);
			TextView tv_badge_container = (TextView) view.findViewById(R.id.tv_badge_container);

			// 当到了最后一个
			if (position == getCount() - 1) {
				// Clears any bitmap, uses the search selector as the background, and hides the
				// dark overlay, the info icon and the name.
				iv_team_pic.setImageBitmap(null);
				iv_team_pic.setBackgroundResource(R.drawable.selector_search_team);
				iv_team_pic_dark.setVisibility(View.GONE);
				view_team_icon_i.setVisibility(View.GONE);
				tv_team_name.setVisibility(View.GONE);
			} else {
				MyTeamResult.Team team = list.get(position);

				// 设置图片
				ImageLoader.getInstance().displayImage(team.img, iv_team_pic);
				tv_team_name.setText(team.name);

				// tag
				view_team_icon_i.setTag(R.id.tid, team.id);

				// 徽标
				BadgeView badgeView = new BadgeView(TeamListActivity.this);
				// The badge shows the team's remind count on the badge container view.
				badgeView.setBadgeCount(Integer.valueOf(team.remind));
				badgeView.setTargetView(tv_badge_container);

				// 小米推送
				MiPushClient.subscribe(TeamListActivity.this, team.id, null);

				// This tag is read together with the tid tag in onClick and decides whether
				// TeamInfoActivity allows editing.
				view_team_icon_i.setTag(R.id.jurisdiction, team.jurisdiction);
			}
			return view;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here refreshes the grid each time the user comes back from any screen opened
		// from this one.
		requestMyTeam();

		MobclickAgent.onPageStart("剧组列表页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("剧组列表页");
		MobclickAgent.onPause(this);
	}
}
