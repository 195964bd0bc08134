/*
 * Shows the details of one team. The team id arrives as the "7" extra, and initData fetches the
 * team info with it. A successful reply fills the picture and four text fields. A parse failure
 * goes to doResultError, another non-zero ret shows the server's msg, and a network failure goes
 * to doFailure. In those cases the views stay as the layout defines them.
 */
package com.welnera.bentonotice.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.model.team.InfoResult;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class TeamSearchInfoActivity extends BaseActivity {

	private ImageView iv_back;
	private ImageView iv_drama_pic;
	private TextView tv_produced_firm;
	private TextView tv_make_firm;
	private TextView tv_drama_type;
	private TextView tv_drama_name;

	private String tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_search_info);
	}

	@Override
	protected void initParam() {
		// Set by TeamSearchActivity from the tapped cell's info icon, and sent unchanged as tid.
		tid = getIntent().getStringExtra("7");
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_drama_pic = (ImageView) findViewById(R.id.iv_drama_pic);
		tv_produced_firm = (TextView) findViewById(R.id.tv_produced_firm);
		tv_make_firm = (TextView) findViewById(R.id.tv_make_firm);
		tv_drama_type = (TextView) findViewById(R.id.tv_drama_type);
		tv_drama_name = (TextView) findViewById(R.id.tv_drama_name);
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		RequestParams params = new RequestParams();
		params.put("tid", tid);
		// The shared CustomCommonDialog is shown from onStart and closed in onFinish, around the
		// request.
		ApiUtil.Team.info(params, new ApiUtil.HttpResponseHandler() {

			@Override
			public void onStart() {
				CustomCommonDialog.showDialog(TeamSearchInfoActivity.this);
			}

			@Override
			public void onFinish() {
				CustomCommonDialog.closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				InfoResult result = JsonUtil.fromJson(responseString, InfoResult.class);
				if (result == null) {
					doResultError();
				} else if (result.ret == 0) {
					// The fields are copied straight into the views, and info.img is handed to
					// ImageLoader for iv_drama_pic.
					InfoResult.Info info = result.data;
					ImageLoader.getInstance().displayImage(info.img, iv_drama_pic);
					tv_produced_firm.setText(info.producedFirm);
					tv_make_firm.setText(info.makeFirm);
					tv_drama_type.setText(info.type);
					tv_drama_name.setText(info.name);
				} else {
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
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageEnd in onPause, so the two analytics calls pair
		// up.
		MobclickAgent.onPageStart("剧组搜索结果剧组信息页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("剧组搜索结果剧组信息页");
		MobclickAgent.onPause(this);
	}
}
