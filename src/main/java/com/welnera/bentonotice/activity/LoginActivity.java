/*
 * Phone-and-password login screen. initViews looks up the widgets. initListener wires the clicks
 * and a shared TextWatcher that enables the login button only for a non-empty phone and a 6 to 16
 * character password. initData sets the starting state and opens the keyboard. A tap on login
 * validates the phone, sends it with the CommonUtil.md5 form of the password to
 * ApiUtil.User.login, and on success stores the returned token in App.token and under preference
 * key "1". LoginRegisterActivity reads that key to skip straight to the team list.
 */
package com.welnera.bentonotice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.welnera.bentonotice.App;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.model.user.LoginResult;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.AppUtil;
import com.welnera.bentonotice.util.CommonUtil;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity {

	private Button bt_login;
	private ImageView iv_back;
	private EditText et_phone;
	private EditText et_password;
	private TextView tv_forget_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initParam() {

	}

	@Override
	protected void initViews() {
		bt_login = (Button) findViewById(R.id.bt_login);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);

	}

	@Override
	protected void initListener() {
		bt_login.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				changeBtnState();
			}
		};
		// Both fields share one watcher, so editing either one re-runs changeBtnState.
		et_phone.addTextChangedListener(textWatcher);
		et_password.addTextChangedListener(textWatcher);
	}

	/**
	 * 修改按钮状态
	 */
	private void changeBtnState() {
		// 有输入才启用按钮
		if (TextUtils.isEmpty(et_phone.getText())
				|| et_password.getText().length() <= 5
				|| et_password.getText().length() >= 17) {
			// Passwords of length 6 to 16 inclusive pass: length 5 fails the <= 5 test, and 17
			// fails the >= 17 test. An empty password has length 0, so it needs no separate check
			// here.
			bt_login.setEnabled(false);
		} else {
			bt_login.setEnabled(true);
		}
	}

	@Override
	protected void initData() {
		bt_login.setEnabled(false);
		// Focus moves to et_phone first, so the CommonUtil.showInputManager call posted 100 ms
		// later on this thread targets a focused field.
		et_phone.requestFocus();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				CommonUtil.showInputManager(getApplicationContext(), et_phone);
			}

		}, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_forget_password:
				// Opens step one of the reset flow on top of this screen; this activity stays
				// open.
				Intent intent = new Intent(this, ForgetPasswordStepOneActivity.class);
				startActivity(intent);
				break;
			case R.id.bt_login:
				String phone = et_phone.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.showToastLong(getApplicationContext(),"请输入手机号！");
					return;
				}
				// The empty case is checked before AppUtil.isPhone, so each case gets its own
				// message.
				if (!AppUtil.isPhone(phone)) {
					ToastUtil.showToastLong(getApplicationContext(),"手机号格式有误！");
					return;
				}
				String password = et_password.getText().toString();
				if (TextUtils.isEmpty(password)) {
					ToastUtil.showToastLong(getApplicationContext(),"请输入密码！");
					return;
				}
				RequestParams params = new RequestParams();
				params.put("phone", phone);
				params.put("password", CommonUtil.md5(password));
				ApiUtil.User.login(params,
						new ApiUtil.HttpResponseHandler() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								doFailure(statusCode, headers, responseString, throwable);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								LoginResult result = JsonUtil.fromJson(
										responseString, LoginResult.class);
								if (result == null) {
									doResultError();
								} else {
									// On ret 0, the push client is bound to the returned uid. The
									// token is kept in App.token for this process and in
									// preferences under key "1" so that a later start can find it.
									if (result.ret == 0) {
										ToastUtil
												.showToastLong(getApplicationContext(),
																"登录成功");
										MiPushClient.setUserAccount(LoginActivity.this, result.data.uid, null);
										App.token = result.data.token;
										CommonUtil.spPutString(getApplicationContext(), "1", result.data.token);
										Intent intent = new Intent(LoginActivity.this,
												TeamListActivity.class);
										// This screen joins App.activityList after
										// TeamListActivity starts and before App.finishAll runs,
										// so it is handled together with screens listed earlier,
										// such as LoginRegisterActivity.
										startActivity(intent);
										App.activityList.add(LoginActivity.this);
										 App.finishAll();
									} else {
										ToastUtil
												.showToastLong(getApplicationContext(),
																result.msg);
									}
								}
							}

							@Override
							public void onStart() {
								CustomCommonDialog.showDialog(LoginActivity.this);
							}

							@Override
							public void onFinish() {
								CustomCommonDialog.closeDialog();
							}

						});
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the same page name as onPageEnd in onPause, so the analytics library pairs the two
		// calls.
		MobclickAgent.onPageStart("登录页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录页");
		MobclickAgent.onPause(this);
	}
}
