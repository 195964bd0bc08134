/*
 * Collects one or more department-and-job entries plus two yes/no choices, then either creates a
 * team or joins an existing one by calling the server, depending on whether a tid arrived in the
 * launching intent. The create path reads the team's details from a JSON cache in shared
 * preferences and may attach an image file. The join path sends the tid and password taken from
 * the intent. Both paths build the same identity JSON from the visible rows and take the same two
 * flags. On success both subscribe to a push topic named by the tid, set
 * TeamListActivity.isNeedRefresh and close the screen.
 */
package com.welnera.bentonotice.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.extend.ChooseAdapter;
import com.welnera.bentonotice.model.BaseResult;
import com.welnera.bentonotice.model.ChooseItem;
import com.welnera.bentonotice.model.Identity;
import com.welnera.bentonotice.model.TeamInfoCache;
import com.welnera.bentonotice.model.team.CreateResult;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.CommonUtil;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class WorkSetActivity extends BaseActivity {

    /**
     * Built once in initParam from R.array.departments, in array order. The dialog adapter shows
     * this list and the click handler indexes it by row position, so both must see the same order.
     */
    private List<ChooseItem>        departmentChooseItemList;

    private Button                  bt_is_create;
    private Button                  bt_not_create;
    private Button                  bt_is_phone_hidden;
    private Button                  bt_not_phone_hidden;
    private Button                  bt_finish;

    /**
     * Taken from intent extra "7". When it is null or empty, the finish button takes the create
     * path, otherwise the join path.
     */
    private String                  tid;
    /**
     * Taken from intent extra "5" and sent only on the join path. The create path sends the cached
     * team password instead.
     */
    private String                  password;

    private ImageView               iv_back;

    /**
     * Rows 2 to 5 of department-and-job input. Their visibility is the only record of which rows
     * exist: tv_add_work reveals them in order, onClick only ever sets them to VISIBLE, and
     * createIdentityJson reads only visible rows.
     */
    private LinearLayout            ll_shen_fen_2;
    private LinearLayout            ll_shen_fen_3;
    private LinearLayout            ll_shen_fen_4;
    private LinearLayout            ll_shen_fen_5;

    private TextView                tv_add_work;

    private TextView                tv_department_1;
    private EditText                et_work_1;

    private TextView                tv_department_2;
    private EditText                et_work_2;

    private TextView                tv_department_3;
    private EditText                et_work_3;

    private TextView                tv_department_4;
    private EditText                et_work_4;

    private TextView                tv_department_5;
    private EditText                et_work_5;

    /**
     * -1 means not chosen yet, and the finish button refuses to submit while either flag is -1.
     * The button pairs set them to 1 or 0, and they are sent as the strings "1" or "0".
     */
    private int                     isCreate          = -1;
    private int                     isPhoneHidden     = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks views up with findViewById, which only finds them once this layout is
        // set.
        setContentView(R.layout.activity_work_set);
    }

    @Override
    protected void initParam() {
        // A missing extra leaves the field null, and TextUtils.isEmpty treats null the same as an
        // empty string.
        tid = getIntent().getStringExtra("7");
        password = getIntent().getStringExtra("5");

        departmentChooseItemList = new ArrayList<ChooseItem>();
        String[] names = getResources().getStringArray(R.array.departments);
        for (String name : names) {
            departmentChooseItemList.add(new ChooseItem("", name));
        }
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);

        tv_department_1 = (TextView) findViewById(R.id.tv_department_1);
        et_work_1 = (EditText) findViewById(R.id.et_work_1);
        tv_department_2 = (TextView) findViewById(R.id.tv_department_2);
        et_work_2 = (EditText) findViewById(R.id.et_work_2);
        tv_department_3 = (TextView) findViewById(R.id.tv_department_3);
        et_work_3 = (EditText) findViewById(R.id.et_work_3);
        tv_department_4 = (TextView) findViewById(R.id.tv_department_4);
        et_work_4 = (EditText) findViewById(R.id.et_work_4);
        tv_department_5 = (TextView) findViewById(R.id.tv_department_5);
        et_work_5 = (EditText) findViewById(R.id.et_work_5);

        ll_shen_fen_2 = (LinearLayout) findViewById(R.id.ll_shen_fen_2);
        ll_shen_fen_3 = (LinearLayout) findViewById(R.id.ll_shen_fen_3);
        ll_shen_fen_4 = (LinearLayout) findViewById(R.id.ll_shen_fen_4);
        ll_shen_fen_5 = (LinearLayout) findViewById(R.id.ll_shen_fen_5);

        tv_add_work = (TextView) findViewById(R.id.tv_add_work);

        bt_is_create = (Button) findViewById(R.id.bt_is_create);
        // Both buttons of each pair start unselected to match the -1 "not chosen" state of
        // isCreate and isPhoneHidden.
        bt_is_create.setSelected(false);
        bt_not_create = (Button) findViewById(R.id.bt_not_create);
        bt_not_create.setSelected(false);
        bt_is_phone_hidden = (Button) findViewById(R.id.bt_is_phone_hidden);
        bt_is_phone_hidden.setSelected(false);
        bt_not_phone_hidden = (Button) findViewById(R.id.bt_not_phone_hidden);
        bt_not_phone_hidden.setSelected(false);

        bt_finish = (Button) findViewById(R.id.bt_finish);
    }

    @Override
    protected void initListener() {
        iv_back.setOnClickListener(this);
        tv_add_work.setOnClickListener(this);

        bt_is_create.setOnClickListener(this);
        bt_not_create.setOnClickListener(this);
        bt_is_phone_hidden.setOnClickListener(this);
        bt_not_phone_hidden.setOnClickListener(this);

        bt_finish.setOnClickListener(this);

        tv_department_1.setOnClickListener(this);
        tv_department_2.setOnClickListener(this);
        tv_department_3.setOnClickListener(this);
        tv_department_4.setOnClickListener(this);
        tv_department_5.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tv_department_1.requestFocus();
    }

    /**
     * Opens a list dialog over departmentChooseItemList and writes the picked name into the
     * TextView that was passed in. `which` is the tapped row's position, so it indexes the same
     * list the adapter was built from; for example, tapping the third row sets the text to the
     * third name in R.array.departments. The parameter is final so the anonymous listener can
     * capture it.
     */
    private void chooseDepartment(final TextView textView) {
        ChooseAdapter adapter = new ChooseAdapter(WorkSetActivity.this, departmentChooseItemList);

        new AlertDialog.Builder(WorkSetActivity.this).setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChooseItem chooseItem = departmentChooseItemList.get(which);
                textView.setText(chooseItem.name);
            }
        }).setTitle("请选择部门").show();
    }

    /**
     * Row 1 is added unconditionally because the finish handler has already checked that both of
     * its fields are filled. Rows 2 to 5 are added only when visible and both fields are
     * non-empty, and any other row is skipped without a message. For example, if rows 1 to 3 are
     * visible and row 2 has a department but no job, the list holds rows 1 and 3, and
     * JsonUtil.toJson serializes those two Identity objects.
     */
    private String createIdentityJson() {
        List<Identity> identityList = new ArrayList<Identity>();
        identityList.add(new Identity(tv_department_1.getText().toString(), et_work_1.getText().toString()));

        if (ll_shen_fen_2.getVisibility() == View.VISIBLE) {
            String department = tv_department_2.getText().toString();
            String work = et_work_2.getText().toString();
            if (!TextUtils.isEmpty(department) && !TextUtils.isEmpty(work)) {
                identityList.add(new Identity(department, work));
            }
        }

        if (ll_shen_fen_3.getVisibility() == View.VISIBLE) {
            String department = tv_department_3.getText().toString();
            String work = et_work_3.getText().toString();
            if (!TextUtils.isEmpty(department) && !TextUtils.isEmpty(work)) {
                identityList.add(new Identity(department, work));
            }
        }

        if (ll_shen_fen_4.getVisibility() == View.VISIBLE) {
            String department = tv_department_4.getText().toString();
            String work = et_work_4.getText().toString();
            if (!TextUtils.isEmpty(department) && !TextUtils.isEmpty(work)) {
                identityList.add(new Identity(department, work));
            }
        }

        if (ll_shen_fen_5.getVisibility() == View.VISIBLE) {
            String department = tv_department_5.getText().toString();
            String work = et_work_5.getText().toString();
            if (!TextUtils.isEmpty(department) && !TextUtils.isEmpty(work)) {
                identityList.add(new Identity(department, work));
            }
        }

        return JsonUtil.toJson(identityList);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.bt_finish:

            // Checks run in this order and the first failure shows a toast and stops. Only row 1
            // is required; extra rows are filtered later in createIdentityJson.
            if (TextUtils.isEmpty(tv_department_1.getText().toString())) {
                ToastUtil.showToastShort(getApplicationContext(), "请选择您的部门！");
            } else if (TextUtils.isEmpty(et_work_1.getText().toString())) {
                ToastUtil.showToastShort(getApplicationContext(), "请输入您的职务！");
            } else if (isCreate == -1) {
                ToastUtil.showToastShort(getApplicationContext(), "请选择是否主创人员！");
            } else if (isPhoneHidden == -1) {
                ToastUtil.showToastShort(getApplicationContext(), "请选择是否隐藏电话！");
            } else {

                // Create path: team name, type, address, password and image path come from the
                // JSON stored under preference key "2". If parsing gives null, only a toast is
                // shown and no request is sent.
                if (TextUtils.isEmpty(tid)) {
                    // 获取缓存数据
                    String teamCacheJson = CommonUtil.spGetString(getApplicationContext(), "2");
                    TeamInfoCache teamInfoCache = JsonUtil.fromJson(teamCacheJson, TeamInfoCache.class);
                    if (teamInfoCache == null) {
                        ToastUtil.showToastShort(getApplicationContext(), "获取缓存数据失败！");
                    } else {
                        RequestParams params = new RequestParams();
                        params.put("identity", createIdentityJson());
                        params.put("phoneHidden", isPhoneHidden + "");
                        params.put("create", isCreate + "");
                        params.put("name", teamInfoCache.name);
                        params.put("type", teamInfoCache.typeName);
                        params.put("address", teamInfoCache.address);
                        params.put("password", teamInfoCache.password);

                        try {
                            // The image is optional: a file part named team_img is added only when
                            // the cached path is non-empty and the file exists. RequestParams.put
                            // with a File declares FileNotFoundException, hence the try block.
                            if (!TextUtils.isEmpty(teamInfoCache.img)) {
                                File file = new File(teamInfoCache.img);
                                if (file != null && file.exists()) {
                                    params.put("team_img", file);
                                }
                            }
                        } catch (FileNotFoundException e) {
                        }

                        // onStart shows the shared progress dialog and onFinish closes it, so
                        // every request that starts also dismisses it.
                        ApiUtil.Team.create(params, new ApiUtil.HttpResponseHandler() {

                            @Override
                            public void onStart() {
                                CustomCommonDialog.showDialog(WorkSetActivity.this);
                            }

                            @Override
                            public void onFinish() {
                                CustomCommonDialog.closeDialog();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                // An unparseable body goes to doResultError. ret 0 means success,
                                // and any other ret shows the server's msg and keeps the screen
                                // open so the user can retry.
                                CreateResult createResult = JsonUtil.fromJson(responseString, CreateResult.class);
                                if (createResult == null) {
                                    doResultError();
                                } else if (createResult.ret == 0) {
                                    // On success the cached team entry is overwritten with an
                                    // empty string, and the new team's tid from the response
                                    // becomes the push topic.
                                    CommonUtil.spPutString(getApplicationContext(), "2", "");
                                    MiPushClient.subscribe(WorkSetActivity.this, createResult.data.tid, null);

                                    ToastUtil.showToastShort(getApplicationContext(), "创建成功");

                                    // Static flag read by TeamListActivity, set before finish() so
                                    // it is already true when that screen comes back.
                                    TeamListActivity.isNeedRefresh = true;
                                    finish();
                                } else {
                                    ToastUtil.showToastShort(getApplicationContext(), createResult.msg);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // Transport-level failures go to doFailure. onFinish still closes
                                // the dialog.
                                doFailure(statusCode, headers, responseString, throwable);
                            }
                        });
                    }
                } else {
                    // Join path: the team comes from the intent, so no cache is read. The identity
                    // and flags are built exactly as on the create path.
                    RequestParams params = new RequestParams();
                    params.put("identity", createIdentityJson());
                    params.put("phoneHidden", isPhoneHidden + "");
                    params.put("create", isCreate + "");
                    params.put("tid", tid);
                    params.put("password", password);

                    ApiUtil.Team.enter(params, new ApiUtil.HttpResponseHandler() {

                        @Override
                        public void onStart() {
                            CustomCommonDialog.showDialog(WorkSetActivity.this);
                        }

                        @Override
                        public void onFinish() {
                            CustomCommonDialog.closeDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // Only ret and msg are needed here, so the generic BaseResult is
                            // enough. On success the topic is the tid that came from the intent.
                            BaseResult enterResult = JsonUtil.fromJson(responseString, BaseResult.class);
                            if (enterResult == null) {
                                doResultError();
                            } else if (enterResult.ret == 0) {
                                MiPushClient.subscribe(WorkSetActivity.this, tid, null);
                                ToastUtil.showToastShort(getApplicationContext(), "进组成功");

                                TeamListActivity.isNeedRefresh = true;
                                finish();
                            } else {
                                ToastUtil.showToastShort(getApplicationContext(), enterResult.msg);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            doFailure(statusCode, headers, responseString, throwable);
                        }
                    });
                }
            }
            break;
        // All five department fields share one handler, which passes the clicked view itself to
        // chooseDepartment.
        case R.id.tv_department_1:
        case R.id.tv_department_2:
        case R.id.tv_department_3:
        case R.id.tv_department_4:
        case R.id.tv_department_5:
            // The cast holds because only these five ids reach this branch, and each belongs to a
            // TextView.
            chooseDepartment((TextView) v);
            break;
        case R.id.tv_add_work:
            // Reveals the first row among 2 to 5 that is GONE, but only when the row just above it
            // has both department and job filled; otherwise the tap does nothing and shows no
            // message. For example, with row 2 visible and row 3 GONE, a tap checks row 2 and, if
            // its job is empty, leaves row 3 hidden. Once rows 2 to 5 are all visible, further
            // taps do nothing, which caps the form at five rows.
            if (ll_shen_fen_2.getVisibility() == View.GONE) {
                String department1 = tv_department_1.getText().toString();
                String job1 = et_work_1.getText().toString();
                if (!TextUtils.isEmpty(department1) && !TextUtils.isEmpty(job1)) {
                    ll_shen_fen_2.setVisibility(View.VISIBLE);
                }
            } else if (ll_shen_fen_3.getVisibility() == View.GONE) {
                String department2 = tv_department_2.getText().toString();
                String job2 = et_work_2.getText().toString();
                if (!TextUtils.isEmpty(department2) && !TextUtils.isEmpty(job2)) {
                    ll_shen_fen_3.setVisibility(View.VISIBLE);
                }
            } else if (ll_shen_fen_4.getVisibility() == View.GONE) {
                String department3 = tv_department_3.getText().toString();
                String job3 = et_work_3.getText().toString();
                if (!TextUtils.isEmpty(department3) && !TextUtils.isEmpty(job3)) {
                    ll_shen_fen_4.setVisibility(View.VISIBLE);
                }
            } else if (ll_shen_fen_5.getVisibility() == View.GONE) {
                String department4 = tv_department_4.getText().toString();
                String job4 = et_work_4.getText().toString();
                if (!TextUtils.isEmpty(department4) && !TextUtils.isEmpty(job4)) {
                    ll_shen_fen_5.setVisibility(View.VISIBLE);
                }
            }
            break;
        // Each button in a pair sets the flag and the selected state of both buttons together, so
        // at most one button per pair looks chosen and it always matches the flag's value.
        case R.id.bt_is_create:
            isCreate = 1;
            bt_is_create.setSelected(true);
            bt_not_create.setSelected(false);
            break;
        case R.id.bt_not_create:
            isCreate = 0;
            bt_is_create.setSelected(false);
            bt_not_create.setSelected(true);
            break;
        case R.id.bt_is_phone_hidden:
            isPhoneHidden = 1;
            bt_is_phone_hidden.setSelected(true);
            bt_not_phone_hidden.setSelected(false);
            break;
        case R.id.bt_not_phone_hidden:
            isPhoneHidden = 0;
            bt_is_phone_hidden.setSelected(false);
            bt_not_phone_hidden.setSelected(true);
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one ended in onPause so the analytics library pairs the
        // start and end of this page.
        MobclickAgent.onPageStart("设置身份页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: ends the same named page and then the activity session.
        MobclickAgent.onPageEnd("设置身份页");
        MobclickAgent.onPause(this);
    }

}
