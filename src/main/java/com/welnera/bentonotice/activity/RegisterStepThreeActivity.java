/*
 * Final registration step: takes the username, phone and plaintext password passed in as intent
 * extras "1", "4" and "5", collects the SMS verification code, and submits all four to
 * ApiUtil.User.register. A background thread posts one message per second to handler, which counts
 * down on tv_resend and makes it clickable only when the count reaches zero. Tapping tv_resend
 * calls requestSendMsg, which asks for a new code and restarts the countdown on success. On a
 * successful registration the returned token goes into App.token and into default
 * SharedPreferences under key "1", and the uid is passed to MiPushClient. It then opens
 * TeamListActivity, adds this screen to App.activityList and calls App.finishAll.
 */
package com.welnera.bentonotice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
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
import com.welnera.bentonotice.model.BaseResult;
import com.welnera.bentonotice.model.user.RegisterResult;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.CommonUtil;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.apache.http.Header;

public class RegisterStepThreeActivity extends BaseActivity {

    private ImageView iv_back;
    private Button bt_finish;
    private EditText et_check_code;
    private TextView tv_resend;
    private String name;
    private String phone;
    private String password;
    private SharedPreferences sharedPreferences;
    /**
     * The what-tag that handleMessage checks, so that only countdown messages change tv_resend.
     */
    private final int WHAT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step_three);
    }

    @Override
    protected void initParam() {
        Intent intent = getIntent();
        // These keys match the extras that RegisterStepTwoActivity puts: "1" is forwarded
        // unchanged from its own intent, "4" is the phone and "5" is the plaintext password.
        name = intent.getStringExtra("1");
        phone = intent.getStringExtra("4");
        password = intent.getStringExtra("5");

        // Used only after a successful registration, to store the token under key "1".
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_finish = (Button) findViewById(R.id.bt_finish);
        et_check_code = (EditText) findViewById(R.id.et_check_code);
        tv_resend = (TextView) findViewById(R.id.tv_resend);
        // Starts unclickable because initData starts a countdown straight away, and only the
        // countdown's final message unlocks it.
        tv_resend.setClickable(false);
    }

    /**
     * Sends 60 messages, one per second, with arg1 counting from 59 down to 0. The first message
     * arrives after a one-second sleep, so the label shows 59s after one second and unlocks after
     * about 60 seconds. Each call starts a new thread.
     */
    private void startUpdateTime() {
        new Thread() {
            @Override
            public void run() {
                for (int i = 59; i > -1; i--) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = WHAT;
                    message.arg1 = i;
                    // The handler was created on the thread that built the activity, so
                    // handleMessage runs there and can update the view, not on this worker thread.
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT) {
                // Example: arg1 = 42 shows the label with "42s" after it; at 0 the suffix is
                // dropped and the view becomes clickable.
                tv_resend.setText("点击此处 " + msg.arg1 + "s");
                if (msg.arg1 == 0) {
                    tv_resend.setText("点击此处");
                    tv_resend.setClickable(true);
                } else {
                    // Every non-zero tick locks the view again, even if a failed resend had
                    // unlocked it earlier.
                    tv_resend.setClickable(false);
                }
            }
        }
    };

    @Override
    protected void initListener() {
        iv_back.setOnClickListener(this);
        bt_finish.setOnClickListener(this);
        tv_resend.setOnClickListener(this);

        et_check_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables finishing only while the code field has text; onClick checks the same
                // condition again before it sends.
                if (!TextUtils.isEmpty(et_check_code.getText())) {
                    bt_finish.setEnabled(true);
                } else {
                    bt_finish.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        bt_finish.setEnabled(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showInputManager(getApplicationContext(), et_check_code);
            }
        }, 100);

        // The first countdown starts on entry because RegisterStepTwoActivity opens this screen
        // only after sendMsg has returned ret 0, so a code has already been sent.
        startUpdateTime();

    }

    private void requestSendMsg(String phone, String password) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        // Only the phone is sent; the server result decides whether the countdown restarts.
        ApiUtil.User.sendMsg(params, new ApiUtil.HttpResponseHandler() {
            @Override
            public void onStart() {
                CustomCommonDialog.showDialog(RegisterStepThreeActivity.this);
                // Locks resend while the request is in flight, so repeated taps can't issue
                // overlapping requests.
                tv_resend.setClickable(false);
            }

            @Override
            public void onFinish() {
                CustomCommonDialog.closeDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseResult result = JsonUtil.fromJson(responseString, BaseResult.class);
                // The response could not be parsed: doResultError reports it and resend is
                // unlocked so the user can try again at once.
                if (result == null) {
                    doResultError();
                    tv_resend.setClickable(true);
                } else if (result.ret == 0) {
                    ToastUtil.showToastShort(getApplicationContext(), "请注意查收短信验证码！");
                    tv_resend.setClickable(false);
                    // On ret 0 resend stays locked and a new 60-second countdown begins; only its
                    // final tick unlocks the view.
                    startUpdateTime();
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), result.msg);
                    tv_resend.setClickable(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                doFailure(statusCode, headers, responseString, throwable);
                // On HTTP or network failure resend is unlocked immediately, with no countdown.
                tv_resend.setClickable(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_finish:
                String checkCode = et_check_code.getText().toString();
                if (TextUtils.isEmpty(checkCode)) {
                    ToastUtil.showToastLong(getApplicationContext(), "请输入验证码！");
                    break;
                }
                RequestParams params = new RequestParams();
                params.put("username", name);
                params.put("phone", phone);
                // The password from step two is sent as CommonUtil.md5 of the plaintext; the
                // username and phone are sent as received, and the code as typed.
                params.put("password", CommonUtil.md5(password));
                params.put("code", checkCode);
                ApiUtil.User.register(params, new ApiUtil.HttpResponseHandler() {
                    @Override
                    public void onStart() {
                        CustomCommonDialog.showDialog(RegisterStepThreeActivity.this);
                    }

                    @Override
                    public void onFinish() {
                        CustomCommonDialog.closeDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        RegisterResult result = JsonUtil.fromJson(responseString, RegisterResult.class);
                        if (result == null) {
                            doResultError();
                        } else if (result.ret == 0) {
                            ToastUtil.showToastLong(getApplicationContext(), "注册成功");
                            // The token is kept in memory and persisted under "1" with commit, a
                            // synchronous write, before any navigation happens.
                            App.token = result.data.token;
                            // Registers result.data.uid as the push user account; the third
                            // argument is null.
                            MiPushClient.setUserAccount(RegisterStepThreeActivity.this, result.data.uid, null);
                            sharedPreferences.edit().putString("1", result.data.token).commit();
                            Intent intent = new Intent(RegisterStepThreeActivity.this, TeamListActivity.class);
                            startActivity(intent);
                            // This screen joins App.activityList, the same list
                            // RegisterStepTwoActivity added itself to, before App.finishAll is
                            // called.
                            App.activityList.add(RegisterStepThreeActivity.this);
                            App.finishAll();
                        } else {
                            ToastUtil.showToastShort(getApplicationContext(), result.msg);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        doFailure(statusCode, headers, responseString, throwable);
                    }
                });
                break;
            case R.id.tv_resend:
                requestSendMsg(phone, password);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This page name must match the one given to onPageEnd in onPause so that the page start
        // and end are paired.
        MobclickAgent.onPageStart("注册第三页"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("注册第三页");
        MobclickAgent.onPause(this);
    }
}
