/*
 * Runs the second step of a password reset. The user enters the SMS code and a new password for
 * the phone number passed in as intent extra "4", and the activity posts both to
 * ApiUtil.User.resetPassword. initViews looks up the widgets that initListener and initData then
 * use, so those lookups must come first. A background thread counts down 60 seconds and posts each
 * remaining second to a main-thread Handler, which is the only code that updates the resend link
 * and makes it clickable at zero. Tapping the link asks ApiUtil.User.backPassword for a new code
 * and, on success, restarts the countdown.
 */
package com.welnera.bentonotice.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.model.BaseResult;
import com.welnera.bentonotice.model.user.RegisterResult;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.CommonUtil;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class ForgetPasswordStepTwoActivity extends BaseActivity {

	private ImageView iv_back;
	private Button bt_finish;
	/** 收到的电话 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_step_two);
	}

	@Override
	protected void initParam() {
		// Read once and sent unchanged in both the reset request and the resend request; it is
		// null if the caller put no extra under key "4".
		phone = getIntent().getStringExtra("4");
	}

	private EditText et_check_code;
	private EditText et_password;
	private TextView tv_resend;

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_finish = (Button) findViewById(R.id.bt_finish);
		et_check_code = (EditText) findViewById(R.id.et_check_code);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_resend = (TextView) findViewById(R.id.tv_resend);
	}

	@Override
	protected void initListener() {
		tv_resend.setOnClickListener(this);
		// After setOnClickListener, which makes the view clickable; the countdown enables it.
		tv_resend.setClickable(false);
		bt_finish.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		// One watcher serves both fields, so an edit in either one re-checks the button through
		// changeBtnState.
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
		et_check_code.addTextChangedListener(textWatcher);
		et_password.addTextChangedListener(textWatcher);
	}

	/**
	 * 修改按钮状态
	 */
	private void changeBtnState() {
		// 有输入才启用按钮
		if (TextUtils.isEmpty(et_password.getText())
				|| TextUtils.isEmpty(et_check_code.getText())
				|| et_password.getText().length() < 6
				|| et_password.getText().length() > 16) {
			// The button is enabled only when the code is non-empty and the password is 6 to 16
			// characters long. For example, 5 characters keeps it off, 6 or 16 turn it on, and 17
			// turns it off again.
			bt_finish.setEnabled(false);
		} else {
			bt_finish.setEnabled(true);
		}
	}

	/**
	 * Tag for countdown messages; handleMessage ignores any message with a different what.
	 */
	private final int	WHAT	= 1000;

	/**
	 * The handler is created while the activity is constructed on the main thread, so its messages
	 * run on the main looper. This lets the worker thread change tv_resend only through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler		handler	= new Handler() {
									@Override
									public void handleMessage(Message msg) {
										if (msg.what == WHAT) {
											tv_resend.setText("点击此处 "
													+ msg.arg1 + "s");
											// At zero the seconds label is replaced by the plain
											// prompt and the link becomes clickable. Any other
											// value keeps the link disabled; for example, arg1 =
											// 12 shows the 12s label.
											if (msg.arg1 == 0) {
												tv_resend.setText("点击此处");
												tv_resend.setClickable(true);
											} else {
												tv_resend.setClickable(false);
											}
										}
									};
								};

	/** 倒计时线程，页面销毁时停止 */
	private Thread thread;

	/**
	 * Starts a new countdown thread and stores it in thread so that onDestroy can interrupt it.
	 */
	private void startUpdateTime() {
		thread = new Thread() {
			public void run() {
				// 60秒倒计时
				for (int i = 59; i > -1; i--) {
					// Because the thread sleeps before each send, the first message (59) arrives
					// after one second and the last (0) after sixty. An interrupt during a sleep
					// ends the loop without sending any more messages.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					Message message = new Message();
					message.what = WHAT;
					message.arg1 = i;
					handler.sendMessage(message);
				}
			};
		};
		thread.start();
	}

	@Override
	protected void initData() {
		// Both fields start empty, so the button starts disabled until the watcher turns it on.
		// The countdown starts as soon as the page opens, which keeps the resend link locked for
		// the first 60 seconds.
		bt_finish.setEnabled(false);
		startUpdateTime();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.bt_finish:
				// 获取验证码
				String msgCode = et_check_code.getText().toString();
				// These checks cover only emptiness. The 6 to 16 length rule is enforced only
				// through the button's enabled state.
				if (TextUtils.isEmpty(msgCode)) {
					ToastUtil.showToastShort(getApplicationContext(), "请输入验证码");
					return;
				}
				// 获取新密码
				String newPassword = et_password.getText().toString();
				if (TextUtils.isEmpty(newPassword)) {
					ToastUtil.showToastShort(getApplicationContext(), "请输入新密码");
					return;
				}
				RequestParams params = new RequestParams();
				params.put("phone", phone);
				params.put("code", msgCode);
				// Only the CommonUtil.md5 form of the new password is sent, the same way
				// LoginActivity sends passwords.
				params.put("password", CommonUtil.md5(newPassword));
				ApiUtil.User.resetPassword(params,
						new ApiUtil.HttpResponseHandler() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers,
									String responseString, Throwable throwable) {
								doFailure(statusCode, headers, responseString,
										throwable);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								RegisterResult result = JsonUtil
										.fromJson(
												responseString,
												RegisterResult.class);
								if (result == null) {
									doResultError();
								} else {
									// ret 0 means the reset succeeded, and the page closes so the
									// user can log in again. Any other ret shows the server's msg
									// and keeps the form open for another try.
									if (result.ret == 0) {
										ToastUtil.showToastShort(getApplicationContext(),
														"设置成功，请重新登录！");
										finish();
									} else {
										ToastUtil
												.showToastShort(getApplicationContext(),
																result.msg);
									}
								}
							}

							@Override
							public void onStart() {
								// Paired with closeDialog in onFinish, so the progress dialog
								// spans the request.
								CustomCommonDialog.showDialog(ForgetPasswordStepTwoActivity.this);
							}

							@Override
							public void onFinish() {
								CustomCommonDialog.closeDialog();
							}

						});
				break;
			case R.id.tv_resend:
				// A resend targets the same phone number that the reset uses.
				requestSendMsg(phone);
				break;
			default:
				break;
		}
	}

	/**
	 * Asks the server to send a new code to phone. On ret 0 it disables the link and restarts the
	 * 60-second countdown; on a bad body or a non-zero ret it makes the link clickable again.
	 * onFailure only reports the error and leaves the link as it was.
	 */
	private void requestSendMsg(String phone) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		ApiUtil.User.backPassword(params, new ApiUtil.HttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				doFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				BaseResult result = JsonUtil.fromJson(responseString,
						BaseResult.class);
				if (result == null) {
					doResultError();
					// 再次可点击
					tv_resend.setClickable(true);
				} else {
					if (result.ret == 0) {
						ToastUtil.showToastShort(getApplicationContext(),"请注意查收短信验证码！");
						// 不可点击，设置计时器
						tv_resend.setClickable(false);
						startUpdateTime();
					} else {
						ToastUtil
								.showToastShort(getApplicationContext(),
										result.msg);
						// 再次可点击
						tv_resend.setClickable(true);
					}
				}
			}
			
			@Override
			public void onStart() {
				CustomCommonDialog.showDialog(ForgetPasswordStepTwoActivity.this);
			}
			@Override
			public void onFinish() {
				CustomCommonDialog.closeDialog();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the same page name as onPageEnd in onPause, so the analytics library pairs the two
		// calls.
		MobclickAgent.onPageStart("忘记密码第二页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("忘记密码第二页");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The interrupt wakes the thread from its sleep, so its run method returns and stops
		// posting to the handler once the page is gone.
		thread.interrupt();
		super.onDestroy();
	}

}
