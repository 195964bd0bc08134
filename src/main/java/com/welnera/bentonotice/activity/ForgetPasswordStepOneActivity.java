/*
 * Checks a phone number for the forgotten-password flow and asks the server to send a verification
 * message to it. While the user types, the next button stays enabled only for 1 to 11 characters.
 * Pressing it checks the format with AppUtil.isPhone, asks the user to confirm the number in a
 * dialog, and only then calls requestSendMsg. When ret is 0, the phone is passed to
 * ForgetPasswordStepTwoActivity under the extra key "4" and this screen finishes.
 */
package com.welnera.bentonotice.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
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

/**
 * <p>
 * Description:（忘记登录密码第一步：校验手机号）
 * </p>
 * 
 */
public class ForgetPasswordStepOneActivity extends BaseActivity {
    private ImageView iv_back;
    private Button bt_next;
    private EditText et_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_step_one);
    }

    @Override
    protected void initParam() {
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_next = (Button) findViewById(R.id.bt_next);
        et_phone = (EditText) findViewById(R.id.et_phone);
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
                // Runs after every edit so the button state always matches the current text.
                changeBtnState();
            }
        };

        et_phone.addTextChangedListener(textWatcher);
        
    }

    @Override
    protected void initData() {
        // Starts disabled because the field is empty and the watcher has not fired yet.
        bt_next.setEnabled(false);
        et_phone.requestFocus();
    }

    private void changeBtnState() {
        // Length is only a coarse gate: 11 characters enable the button, while 12 characters or an
        // empty field disable it. The real format check happens on click.
        if (TextUtils.isEmpty(et_phone.getText())
                || et_phone.getText().length() > 11) {
            bt_next.setEnabled(false);
        } else {
            bt_next.setEnabled(true);
        }
    }
    
    /**
     * phone is final because the response handler runs later and reads it to forward the number to
     * the next step.
     */
    private void requestSendMsg(final String phone) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);

        ApiUtil.User.backPassword(params, new ApiUtil.HttpResponseHandler() {

            @Override
            public void onStart() {
                CustomCommonDialog.showDialog(ForgetPasswordStepOneActivity.this);
            }

            @Override
            public void onFinish() {
                CustomCommonDialog.closeDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseString) {
                BaseResult result = JsonUtil.fromJson(responseString,
                        BaseResult.class);
                // A null result means the body could not be parsed into BaseResult, and it is
                // handled like any malformed response.
                if (result == null) {
                    doResultError();
                } else {
                    if (result.ret == 0) {
                        ToastUtil.showToastShort(getApplicationContext(),
                                "\u8bf7\u6ce8\u610f\u67e5\u6536\u77ed\u4fe1\u9a8c\u8bc1\u7801\uff01");
                        Intent intent = new Intent(ForgetPasswordStepOneActivity.this,
                                ForgetPasswordStepTwoActivity.class);
                        intent.putExtra("4", phone);
                        startActivity(intent);
                        // Finishing removes this step, so going back from step two does not return
                        // to it.
                        finish();
                    } else {
                        // A non-zero ret shows the server's message and keeps the user on this
                        // screen to correct the number.
                        ToastUtil.showToastShort(getApplicationContext(),
                                result.msg);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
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
            // Read once and captured as final, so the dialog callback sends exactly the number
            // shown in the confirmation text.
            final String phone = et_phone.getText().toString();

            // Empty input is rejected before the format check; both failures return without
            // showing a dialog or sending a request.
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showToastLong(getApplicationContext(), "\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
                return;
            } else if (!AppUtil.isPhone(phone)) {
                ToastUtil
                        .showToastLong(getApplicationContext(), "\u624b\u673a\u53f7\u683c\u5f0f\u6709\u8bef\uff01");
                return;
            }
            
            // No request is sent unless the user accepts this confirmation dialog; dismissing it
            // leaves the screen as it was.
            CommonUtil.dialog(this, "\u6211\u4eec\u5c06\u53d1\u9001\u9a8c\u8bc1\u77ed\u4fe1\uff0c\u8bf7\u60a8\u786e\u8ba4\u624b\u673a\u53f7\uff1a" + phone, "\u6e29\u99a8\u63d0\u793a", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestSendMsg(phone);
                }
            });
            break;
        }
    }
    
    // 友盟页面统计
    @Override
    public void onResume() {
        super.onResume();
        // Uses the same page name as onPause so the analytics library can pair the start and end
        // of this page.
        MobclickAgent.onPageStart("\u5fd8\u8bb0\u5bc6\u7801\u7b2c\u4e00\u9875");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("\u5fd8\u8bb0\u5bc6\u7801\u7b2c\u4e00\u9875");
        MobclickAgent.onPause(this);
    }

}
