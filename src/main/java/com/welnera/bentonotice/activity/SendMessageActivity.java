/*
 * Posts an announcement to a team: the text in et_message and the team id taken from the static
 * TeamDetailActivity.tid are sent to ApiUtil.Team.createAffiche. The send button is enabled only
 * while the message is non-empty, and a TextWatcher keeps it in step with the field. On ret 0 the
 * screen sets result code 1237 and finishes. A parse error, a non-zero ret or an HTTP failure
 * leaves the screen open with the text intact, reported by a toast, doResultError or doFailure.
 */
package com.welnera.bentonotice.activity;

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
import com.welnera.bentonotice.model.user.RegisterResult;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class SendMessageActivity extends BaseActivity {

    private ImageView iv_back;

    private EditText et_message;
    private Button bt_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
    }

    @Override
    protected void initParam() {

    }

    @Override
    protected void initViews() {
        et_message = (EditText) findViewById(R.id.et_message);
        bt_send = (Button) findViewById(R.id.bt_send);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void initListener() {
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
        et_message.addTextChangedListener(textWatcher);
        bt_send.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    private void changeBtnState() {
        if (TextUtils.isEmpty(et_message.getText())) {
            bt_send.setEnabled(false);
        } else {
            bt_send.setEnabled(true);
        }
    }

    @Override
    protected void initData() {
        // Starts disabled because the watcher reacts only to edits and the field starts empty.
        bt_send.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_send:

                // The same emptiness check as changeBtnState, repeated at click time before the
                // request is built.
                if (TextUtils.isEmpty(et_message.getText())) {
                    ToastUtil.showToastShort(getApplicationContext(), "请输入公告内容！");
                    break;
                }

                RequestParams params = new RequestParams();
                // The content is read from the field when the button is clicked, not cached.
                params.put("content", et_message.getText());
                // Reads the static TeamDetailActivity.tid, so the post goes to whichever team id
                // that field holds when send is pressed.
                params.put("tid", TeamDetailActivity.tid);

                ApiUtil.Team.createAffiche(params, new ApiUtil.HttpResponseHandler() {
                    @Override
                    public void onStart() {
                        CustomCommonDialog.showDialog(SendMessageActivity.this);
                    }

                    @Override
                    public void onFinish() {
                        CustomCommonDialog.closeDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Parsed as RegisterResult, but only ret and msg are read here.
                        RegisterResult result = JsonUtil.fromJson(responseString, RegisterResult.class);
                        if (result == null) {
                            doResultError();
                        } else if (result.ret == 0) {
                            ToastUtil.showToastShort(getApplicationContext(), "发布成功");
                            // Result code 1237 is set only on success; leaving through iv_back
                            // finishes without setting a result, so the caller gets the default
                            // RESULT_CANCELED.
                            setResult(TeamDetailActivity.RESULT_SEND_MESSAGE_CODE);
                            finish();
                        } else {
                            // A non-zero ret shows the server's msg and keeps the screen open so
                            // the user can edit and send again.
                            ToastUtil.showToastShort(getApplicationContext(), result.msg);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // On failure the text stays in the field, so the user can send again
                        // without retyping.
                        doFailure(statusCode, headers, responseString, throwable);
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
        MobclickAgent.onPageStart("发布公告页"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发布公告页");
        MobclickAgent.onPause(this);
    }
}
