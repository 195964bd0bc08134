/*
 * Edits one profile field given by UserInfoSetActivity: extra "6" is the field (UPDATE_NAME,
 * UPDATE_EMAIL or UPDATE_WORK) and "11" its current text. Saving sends that one field to
 * ApiUtil.User.infoUpdate and closes the screen; an empty entry is refused with a toast.
 */
package com.welnera.bentonotice.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.model.user.InfoResult;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class UserInfoItemSetActivity extends BaseActivity {

	private int type;
	private String content;

	private ImageView iv_back;
	private LinearLayout ll_userinfo_set_common;
	private LinearLayout ll_userinfo_set_works;
	private EditText et_content;
	private EditText et_works;
	private Button bt_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_item_set);
	}

	@Override
	protected void initParam() {
		// A missing "6" extra falls back to UPDATE_NAME, so the screen then edits the name.
		// content stays null when "11" is absent.
		type = getIntent().getIntExtra("6", UserInfoSetActivity.UPDATE_NAME);
		content = getIntent().getStringExtra("11");
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_userinfo_set_common = (LinearLayout) findViewById(R.id.ll_userinfo_set_common);
		ll_userinfo_set_works = (LinearLayout) findViewById(R.id.ll_userinfo_set_works);
		et_content = (EditText) findViewById(R.id.et_content);
		et_works = (EditText) findViewById(R.id.et_works);
		bt_submit = (Button) findViewById(R.id.bt_submit);
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Work history has its own layout with et_works and hides the common one. Name and email
		// share et_content and differ only in the hint text.
		if (type == UserInfoSetActivity.UPDATE_WORK) {
			ll_userinfo_set_common.setVisibility(View.GONE);
			ll_userinfo_set_works.setVisibility(View.VISIBLE);
			et_works.setText(content);
		} else {
			et_content.setHint(type == UserInfoSetActivity.UPDATE_EMAIL ? "请输入邮箱" : "请输入姓名");
			et_content.setText(content);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_submit:
			String key;
			String value;
			// The field type picks the request key: UPDATE_WORK sends "works" and UPDATE_EMAIL
			// sends "email". Every other value, including the fallback, sends "name".
			if (type == UserInfoSetActivity.UPDATE_WORK) {
				key = "works";
				value = et_works.getText().toString().trim();
			} else {
				key = type == UserInfoSetActivity.UPDATE_EMAIL ? "email" : "name";
				value = et_content.getText().toString().trim();
			}
			// The trimmed value must be non-empty. Clearing a field or entering only spaces is
			// refused here, and no request is made.
			if (TextUtils.isEmpty(value)) {
				ToastUtil.showToastShort(getApplicationContext(), "内容不能为空");
				break;
			}
			requestInfoUpdate(key, value);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts a single key/value pair. The reply is parsed as an InfoResult, and its ret decides
	 * between closing with RESULT_OK and staying open with the reply's msg shown.
	 */
	private void requestInfoUpdate(String key, String value) {
		RequestParams params = new RequestParams();
		params.put(key, value);

		ApiUtil.User.infoUpdate(params, new ApiUtil.HttpResponseHandler() {

			@Override
			public void onStart() {
				CustomCommonDialog.showDialog(UserInfoItemSetActivity.this);
			}

			@Override
			public void onFinish() {
				CustomCommonDialog.closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// A null parse result goes to doResultError instead of being read.
				InfoResult result = JsonUtil.fromJson(responseString, InfoResult.class);
				if (result == null) {
					doResultError();
				} else if (result.ret == 0) {
					ToastUtil.showToastShort(getApplicationContext(), result.msg);
					// RESULT_OK is set before finish, so a caller that started this screen for a
					// result can tell a saved change from a plain back press, which leaves
					// RESULT_CANCELED.
					setResult(RESULT_OK);
					finish();
				} else {
					// On a non-zero ret the screen stays open with the entry kept, so the user can
					// correct it and submit again.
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
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("修改资料页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改资料页");
		MobclickAgent.onPause(this);
	}
}
