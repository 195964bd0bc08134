/*
 * Second registration step: collects a phone number and a password, checks them, asks the user to
 * confirm the number in a dialog, and only then requests an SMS code through ApiUtil.User.sendMsg.
 * The next button is enabled only while the phone field is non-empty and the password is 6 to 16
 * characters long; one TextWatcher shared by both fields recomputes this. When the server replies
 * ret 0, RegisterStepThreeActivity is opened. It gets the "1" extra this screen received, passed
 * on unchanged, with the phone as "4" and the password as "5", and this screen adds itself to
 * App.activityList.
 */
package com.welnera.bentonotice.activity;

import android.content.DialogInterface;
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

import com.loopj.android.http.RequestParams;
import com.welnera.bentonotice.App;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.model.BaseResult;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.AppUtil;
import com.welnera.bentonotice.util.CommonUtil;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class RegisterStepTwoActivity extends BaseActivity {

    private ImageView iv_back;
    private Button bt_next;
    private EditText et_phone;
    private EditText et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step_two);
    }

    @Override
    protected void initParam() {

    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_next = (Button) findViewById(R.id.bt_next);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
    }

    @Override
    protected void initListener() {
        iv_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                changeBtnState();
            }
        };
        // One watcher on both fields, so an edit to either field re-checks both conditions
        // together.
        et_phone.addTextChangedListener(textWatcher);
        et_password.addTextChangedListener(textWatcher);
    }

    private void changeBtnState() {
        // Example: any non-empty phone with the 5-character password "abc12" leaves the button
        // disabled; "abc123" (6) enables it; a 17-character password disables it again.
        if (TextUtils.isEmpty(et_phone.getText()) || et_password.getText().length() < 6 || et_password.getText().length() > 16) {
            bt_next.setEnabled(false);
        } else {
            bt_next.setEnabled(true);
        }
    }

    @Override
    protected void initData() {
        // Both fields start empty, and the watcher only fires on edits, so the initial state has
        // to be set here.
        bt_next.setEnabled(false);

        // Opens the soft keyboard on the phone field 100 ms after initData rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showInputManager(getApplicationContext(), et_phone);
            }
        }, 100);
    }

    /**
     * Only the phone goes into the request; the phone and password are kept for the extras to step
     * three.
     */
    private void requestSendMsg(String phone, String password) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        ApiUtil.User.sendMsg(params, new ApiUtil.HttpResponseHandler() {
            @Override
            public void onStart() {
                CustomCommonDialog.showDialog(RegisterStepTwoActivity.this);
            }

            @Override
            public void onFinish() {
                CustomCommonDialog.closeDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseResult result = JsonUtil.fromJson(responseString, BaseResult.class);
                if (result == null) {
                    doResultError();
                } else if (result.ret == 0) {
                    ToastUtil.showToastShort(getApplicationContext(), "请注意查收短信验证码！");
                    Intent intent = new Intent(RegisterStepTwoActivity.this, RegisterStepThreeActivity.class);
                    // "1" isn't read on this screen; it comes from whatever intent started this
                    // activity and is passed through as is.
                    intent.putExtra("1", getIntent().getStringExtra("1"));
                    intent.putExtra("4", phone);
                    intent.putExtra("5", password);
                    startActivity(intent);
                    // Step three adds itself to this same list before it calls App.finishAll.
                    App.activityList.add(RegisterStepTwoActivity.this);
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
            case R.id.bt_next:
                // Declared final so the dialog listener below can capture them and pass them to
                // requestSendMsg.
                final String phone = et_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToastLong(getApplicationContext(), "请输入手机号！");
                    break;
                }
                // The empty check comes first, so each problem gets its own toast; AppUtil.isPhone
                // then checks the format.
                if (!AppUtil.isPhone(phone)) {
                    ToastUtil.showToastLong(getApplicationContext(), "手机号格式有误！");
                    break;
                }
                final String password = et_password.getText().toString();
                // Only emptiness is checked here; the 6–16 length limit is applied through the
                // button state in changeBtnState.
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToastLong(getApplicationContext(), "请输入密码！");
                    break;
                }
                // Nothing is sent until the listener given to CommonUtil.dialog is called; that
                // listener is the only path to requestSendMsg.
                CommonUtil.dialog(this, "我们将发送验证短信，请您确认手机号：" + phone, "温馨提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestSendMsg(phone, password);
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
        MobclickAgent.onPageStart("注册第二页"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("注册第二页");
        MobclickAgent.onPause(this);
    }
}
