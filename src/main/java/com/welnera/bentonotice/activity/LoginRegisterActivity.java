/*
 * Lets the user choose between register and login, and is skipped when a token is already saved.
 * onCreate reads preference key "1", which LoginActivity writes after a successful login. If the
 * key holds text, the activity opens TeamListActivity and finishes without setting its layout.
 * Otherwise it shows two buttons; each opens its own screen and adds this activity to
 * App.activityList.
 */
package com.welnera.bentonotice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welnera.bentonotice.App;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

public class LoginRegisterActivity extends BaseActivity {

	private ImageView bt_register;
	private ImageView bt_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String savedToken = CommonUtil.spGetString(getApplicationContext(), "1");
		if (TextUtils.isEmpty(savedToken)) {
			setContentView(R.layout.activity_login_register);
		} else{
			// With a stored token the user goes straight to the team list and this screen closes.
			startActivity(new Intent(this, TeamListActivity.class));
			finish();
		}
	}

	@Override
	protected void initParam() {

	}

	@Override
	protected void initViews() {
		bt_register = (ImageView) findViewById(R.id.bt_register);
		bt_login = (ImageView) findViewById(R.id.bt_login);
	}

	@Override
	protected void initListener() {
		bt_register.setOnClickListener(this);
		bt_login.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_register:
				Intent intentGoRegister = new Intent(this, RegisterStepOneActivity.class);
				startActivity(intentGoRegister);
				// This screen stays open but is listed in App.activityList, so the App.finishAll
				// call that LoginActivity makes after a successful login covers it too.
				App.activityList.add(this);
				break;
			case R.id.bt_login:
				Intent intentLogin = new Intent(this, LoginActivity.class);
				startActivity(intentLogin);
				App.activityList.add(this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("选择登录注册页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("选择登录注册页");
		MobclickAgent.onPause(this);
	}
}
