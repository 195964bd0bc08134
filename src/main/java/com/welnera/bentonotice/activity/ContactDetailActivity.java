/*
 * Shows one team member's profile and, for a viewer whose level is "3", lets that viewer change
 * the member's roles. The uid, avatar URL and the viewer's level arrive as Intent extras in
 * initParam, and initViews reads that level, so initParam has to run first. initData shows the
 * avatar and calls requestUserinfo, which parses the reply, fills the views and stores it in
 * userInfoResult. The operate button builds a popup menu from that stored reply. Each menu item
 * closes the popup and sends one team request keyed by TeamDetailActivity.tid and uid, then either
 * fetches the profile again or finishes the screen.
 */
package com.welnera.bentonotice.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.fragment.ContactFragment;
import com.welnera.bentonotice.model.BaseResult;
import com.welnera.bentonotice.model.team.UserInfoResult;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.CommonUtil;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 * @Title: ContactDetailActivity.java
 * @Package com.welnera.bentonotice.activity
 * @Description: 通讯录详情页
 */
public class ContactDetailActivity extends BaseActivity {

    /**
     * These four labels are both display text and state: onClick compares the tapped item's text
     * with them to choose the request. Rewording one changes what is shown and what is matched
     * together, and an item showing any other text sends nothing.
     */
    private static final String tv_set_admin_1 = "设为管理员";
    private static final String tv_set_admin_2 = "取消管理员";
    private static final String tv_set_main_1 = "设为主创人员";
    private static final String tv_set_main_2 = "取消主创";

    private ImageView iv_back;//返回
    private ImageView iv_user_head;//用户头像
    private ImageView iv_contact_sex;//用户性别
    private TextView tv_contact_name;//用户姓名
    private TextView tv_contact_work;//用户职务
    private TextView tv_contact_detail_phone;//用户电话
    private TextView tv_contact_detail_city;//用户城市
    private TextView tv_contact_detail_email;//用户邮箱
    private TextView tv_contact_detail_birthday;//用户生日
    private TextView tv_contact_detail_works;//参演作品

    private TextView tv_operate;//提权 移除
    private PopupWindow popupWindow;//提权菜单

    /**
     * Holds the last reply that parsed, even one whose ret is not 0. showPopupWindow reads
     * jurisdiction and main_people from it, so the menu reflects the most recent fetch.
     */
    private UserInfoResult userInfoResult;
    /**
     * uid and head come from the Intent, but phone is set only by a successful profile fetch.
     * Until then a tap on the phone row does nothing.
     */
    private String uid, head, phone;
    /**
     * The viewing user's level, not the shown member's. Only "3" keeps the operate button visible,
     * and a successful founder transfer lowers it to "1".
     */
    private String jurisdiction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
    }

    @Override
    protected void initParam() {
        Intent intent = getIntent();
        // The launching screen must use these same keys "8", "9" and "10". A missing extra stays
        // null: a null level hides the operate button, and a null head makes ImageLoader show the
        // empty-URI placeholder and disables the avatar tap.
        uid = intent.getStringExtra("8");
        head = intent.getStringExtra("9");
        jurisdiction = intent.getStringExtra("10");
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);

        iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
        iv_contact_sex = (ImageView) findViewById(R.id.iv_contact_sex);
        tv_contact_name = (TextView) findViewById(R.id.tv_contact_name);
        tv_contact_work = (TextView) findViewById(R.id.tv_contact_work);
        tv_contact_detail_phone = (TextView) findViewById(R.id.tv_contact_detail_phone);
        tv_contact_detail_city = (TextView) findViewById(R.id.tv_contact_detail_city);
        tv_contact_detail_email = (TextView) findViewById(R.id.tv_contact_detail_email);
        tv_contact_detail_birthday = (TextView) findViewById(R.id.tv_contact_detail_birthday);
        tv_contact_detail_works = (TextView) findViewById(R.id.tv_contact_detail_works);

        tv_operate = (TextView) findViewById(R.id.tv_operate);
        // Compared as an exact string, so a level of null, "1" or "2" hides the button and no menu
        // can be opened.
        if (!TextUtils.equals("3", jurisdiction))
            tv_operate.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        iv_back.setOnClickListener(this);
        tv_operate.setOnClickListener(this);
        tv_contact_detail_phone.setOnClickListener(this);
        iv_user_head.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The default avatar covers both a null or empty URL and a failed download. Memory and
        // disk caching mean reopening the same member does not download the image again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_user_head)
                .showImageOnFail(R.drawable.image_user_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(head, iv_user_head, options);

        // The avatar load starts first; the text views keep their layout contents until the
        // profile reply arrives.
        requestUserinfo();
    }

    /**
     * 用户信息
     */
    private void requestUserinfo() {
        // Also called after every successful role change, so the views and userInfoResult are
        // refreshed from the server, not updated locally. The team id comes from the static
        // TeamDetailActivity.tid, which must already be set by that screen.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("tid", TeamDetailActivity.tid);
        ApiUtil.Team.userinfo(params, new ApiUtil.HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                UserInfoResult result = JsonUtil.fromJson(content, UserInfoResult.class);

                // A reply that cannot be parsed goes to doResultError and leaves userInfoResult
                // and the views unchanged.
                if (result == null) {
                    doResultError();
                } else {
                    // Stored before ret is checked, so a failed reply still replaces the data the
                    // next popup menu is built from.
                    userInfoResult = result;

                    if (result.ret == 0) {
                        tv_contact_name.setText(result.data.name);
                        tv_contact_work.setText(result.data.work);
                        // Kept in a field because the phone click handler dials this value, not
                        // the TextView's text.
                        phone = result.data.phone;
                        tv_contact_detail_phone.setText(phone);
                        tv_contact_detail_city.setText(result.data.city_name);
                        tv_contact_detail_email.setText(result.data.email);
                        tv_contact_detail_birthday.setText(result.data.birthday);
                        tv_contact_detail_works.setText(result.data.works);

                        // Only "1" picks the male icon; any other value, including null, shows the
                        // female icon.
                        if (TextUtils.equals("1", result.data.sex)) {
                            iv_contact_sex.setImageResource(R.drawable.image_contact_detail_male);
                        } else {
                            iv_contact_sex.setImageResource(R.drawable.image_contact_detail_female);
                        }
                    } else {
                        // A nonzero ret only shows the server's message, and the views keep
                        // whatever they showed before.
                        ToastUtil.showToastShort(getApplicationContext(), result.msg);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                doFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * 弹出菜单
     *
     * @param view
     */
    private void showPopupWindow(View view) {
        // Tapping the operate button before a profile reply has been stored does nothing, with no
        // message.
        if (userInfoResult == null || userInfoResult.data == null)
            return;

        // 每次都重新创建菜单，以反映最新的用户权限
        popupWindow = null;
        if (popupWindow == null) {
            View root = View.inflate(this, R.layout.pop_admin_operate, null);
            TextView tv_set_admin = (TextView) root.findViewById(R.id.tv_set_admin);
            TextView tv_set_main = (TextView) root.findViewById(R.id.tv_set_main);
            TextView tv_set_delete = (TextView) root.findViewById(R.id.tv_set_delete);
            TextView tv_set_shift = (TextView) root.findViewById(R.id.tv_set_shift);

            // Levels "1" and "2" differ only in the admin label: "1" offers the set label, "2" the
            // cancel label. "3" hides the admin, delete and shift items, so only the main-creator
            // item remains. Any other level leaves all four items with their layout text.
            if (TextUtils.equals(userInfoResult.data.jurisdiction, "1")) {
                tv_set_admin.setText(tv_set_admin_1);
                tv_set_delete.setText("从剧组中删除");
                tv_set_shift.setText("转移创建人");
                // "0" gives the set label and "1" the cancel label. Any other value keeps the
                // layout's text, which matches neither constant, so tapping it only closes the
                // popup.
                if (TextUtils.equals(userInfoResult.data.main_people, "0")) {
                    tv_set_main.setText(tv_set_main_1);
                } else if (TextUtils.equals(userInfoResult.data.main_people, "1")) {
                    tv_set_main.setText(tv_set_main_2);
                }
            } else if (TextUtils.equals(userInfoResult.data.jurisdiction, "2")) {
                tv_set_admin.setText(tv_set_admin_2);
                tv_set_delete.setText("从剧组中删除");
                tv_set_shift.setText("转移创建人");
                if (TextUtils.equals(userInfoResult.data.main_people, "0")) {
                    tv_set_main.setText(tv_set_main_1);
                } else if (TextUtils.equals(userInfoResult.data.main_people, "1")) {
                    tv_set_main.setText(tv_set_main_2);
                }
            } else if (TextUtils.equals(userInfoResult.data.jurisdiction, "3")) {
                tv_set_admin.setVisibility(View.GONE);
                tv_set_delete.setVisibility(View.GONE);
                tv_set_shift.setVisibility(View.GONE);

                if (TextUtils.equals(userInfoResult.data.main_people, "0")) {
                    tv_set_main.setText(tv_set_main_1);
                } else if (TextUtils.equals(userInfoResult.data.main_people, "1")) {
                    tv_set_main.setText(tv_set_main_2);
                }
            }

            // All four items go to this activity's onClick, which tells them apart by view id just
            // like the activity's own views.
            tv_set_admin.setOnClickListener(this);
            tv_set_main.setOnClickListener(this);
            tv_set_delete.setOnClickListener(this);
            tv_set_shift.setOnClickListener(this);

            // Focusable, so it takes key and touch focus while open. PopupWindow needs a
            // background drawable to close on an outside touch or the back key.
            popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        // Anchored under the operate button and shifted up 15 pixels so it sits close to it.
        popupWindow.showAsDropDown(view, 0, -15);
    }

    @Override
    public void onClick(View v) {
        // Handles the screen's own views and the popup items. Each popup case first closes and
        // clears popupWindow, so the next tap on the operate button builds a new menu from
        // refreshed data.
        switch (v.getId()) {
            case R.id.iv_back:// 返回
                finish();
                break;
            case R.id.tv_operate:// 操作
                showPopupWindow(v);
                break;
            case R.id.iv_user_head:// 头像
                // The viewer is opened only when an avatar URL was passed in, and it receives the
                // URL under "URL".
                if (!TextUtils.isEmpty(head)) {
                    Intent intent = new Intent(this, ImageShowActivity.class);
                    intent.putExtra("URL", head);
                    startActivity(intent);
                }
                break;
            case R.id.tv_contact_detail_phone:// 电话
                // Masked numbers are refused. For example, "138****1234" contains '*', so no
                // dialog appears. A plain number is confirmed first, then ACTION_CALL places the
                // call directly, which needs the CALL_PHONE permission.
                if (!TextUtils.isEmpty(phone) && !phone.contains("*")) {
                    CommonUtil.dialog(this, "您要拨打此电话吗？", "提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                            startActivity(intent);
                        }
                    });
                }
                break;
            case R.id.tv_set_admin:// 管理员操作
                // Closed before the request so the old menu, whose labels may go out of date, is
                // not left on screen.
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                TextView adminLabel = (TextView) v;
                // The label text decides the request: the set-admin label calls setAdmin and the
                // cancel label calls unsetAdmin.
                if (TextUtils.equals(adminLabel.getText().toString(), tv_set_admin_1)) {
                    RequestParams setAdminParams = new RequestParams();
                    setAdminParams.put("tid", TeamDetailActivity.tid);
                    setAdminParams.put("uid", uid);
                    // onStart shows a blocking progress dialog and onFinish closes it, whether the
                    // request succeeds or fails.
                    ApiUtil.Team.setAdmin(setAdminParams, new ApiUtil.HttpResponseHandler() {
                        @Override
                        public void onStart() {
                            CustomCommonDialog.showDialog(ContactDetailActivity.this);
                        }

                        @Override
                        public void onFinish() {
                            CustomCommonDialog.closeDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String content) {
                            BaseResult result = JsonUtil.fromJson(content, BaseResult.class);
                            if (result == null) {
                                doResultError();
                            } else {
                                if (result.ret == 0) {
                                    ToastUtil.showToastShort(getApplicationContext(), result.msg);
                                    // A fresh fetch updates jurisdiction in userInfoResult, so the
                                    // next menu shows the opposite admin label.
                                    requestUserinfo();
                                } else {
                                    ToastUtil.showToastShort(getApplicationContext(), result.msg);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            doFailure(statusCode, headers, responseString, throwable);
                        }
                    });
                } else if (TextUtils.equals(adminLabel.getText().toString(), tv_set_admin_2)) {
                    RequestParams unsetAdminParams = new RequestParams();
                    unsetAdminParams.put("tid", TeamDetailActivity.tid);
                    unsetAdminParams.put("uid", uid);
                    ApiUtil.Team.unsetAdmin(unsetAdminParams, new ApiUtil.HttpResponseHandler() {
                        @Override
                        public void onStart() {
                            CustomCommonDialog.showDialog(ContactDetailActivity.this);
                        }

                        @Override
                        public void onFinish() {
                            CustomCommonDialog.closeDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String content) {
                            BaseResult result = JsonUtil.fromJson(content, BaseResult.class);
                            if (result == null) {
                                doResultError();
                            } else {
                                if (result.ret == 0) {
                                    ToastUtil.showToastShort(getApplicationContext(), result.msg);
                                    requestUserinfo();
                                } else {
                                    ToastUtil.showToastShort(getApplicationContext(), result.msg);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            doFailure(statusCode, headers, responseString, throwable);
                        }
                    });
                }
                break;
            case R.id.tv_set_main:// 主创人员操作
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                TextView mainLabel = (TextView) v;
                // Same dispatch by label as for admin: the set label calls setCreate and the
                // cancel label calls unsetCreate. A fresh fetch then flips main_people for the
                // next menu.
                if (TextUtils.equals(mainLabel.getText().toString(), tv_set_main_1)) {
                    RequestParams setCreateParams = new RequestParams();
                    setCreateParams.put("tid", TeamDetailActivity.tid);
                    setCreateParams.put("uid", uid);
                    ApiUtil.Team.setCreate(setCreateParams, new ApiUtil.HttpResponseHandler() {
                        @Override
                        public void onStart() {
                            CustomCommonDialog.showDialog(ContactDetailActivity.this);
                        }

                        @Override
                        public void onFinish() {
                            CustomCommonDialog.closeDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String content) {
                            BaseResult result = JsonUtil.fromJson(content, BaseResult.class);
                            if (result == null) {
                                doResultError();
                            } else {
                                if (result.ret == 0) {
                                    ToastUtil.showToastShort(getApplicationContext(), result.msg);
                                    requestUserinfo();
                                } else {
                                    ToastUtil.showToastShort(getApplicationContext(), result.msg);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            doFailure(statusCode, headers, responseString, throwable);
                        }
                    });
                } else if (TextUtils.equals(mainLabel.getText().toString(), tv_set_main_2)) {
                    RequestParams unsetCreateParams = new RequestParams();
                    unsetCreateParams.put("tid", TeamDetailActivity.tid);
                    unsetCreateParams.put("uid", uid);
                    ApiUtil.Team.unsetCreate(unsetCreateParams, new ApiUtil.HttpResponseHandler() {
                        @Override
                        public void onStart() {
                            CustomCommonDialog.showDialog(ContactDetailActivity.this);
                        }

                        @Override
                        public void onFinish() {
                            CustomCommonDialog.closeDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String content) {
                            BaseResult result = JsonUtil.fromJson(content, BaseResult.class);
                            if (result == null) {
                                doResultError();
                            } else {
                                if (result.ret == 0) {
                                    ToastUtil.showToastShort(getApplicationContext(), result.msg);
                                    requestUserinfo();
                                } else {
                                    ToastUtil.showToastShort(getApplicationContext(), result.msg);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            doFailure(statusCode, headers, responseString, throwable);
                        }
                    });
                }
                break;
            // The request is sent right away, with no confirmation step.
            case R.id.tv_set_delete:// 删除
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                RequestParams deleteParams = new RequestParams();
                deleteParams.put("tid", TeamDetailActivity.tid);
                deleteParams.put("uid", uid);
                ApiUtil.Team.deleteUser(deleteParams, new ApiUtil.HttpResponseHandler() {
                    @Override
                    public void onStart() {
                        CustomCommonDialog.showDialog(ContactDetailActivity.this);
                    }

                    @Override
                    public void onFinish() {
                        CustomCommonDialog.closeDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        BaseResult result = JsonUtil.fromJson(content, BaseResult.class);
                        if (result == null) {
                            doResultError();
                        } else {
                            if (result.ret == 0) {
                                ToastUtil.showToastShort(getApplicationContext(), result.msg);
                                // ContactFragment's result code tells the calling screen this
                                // member was removed before the screen closes. On failure the
                                // screen stays open with the server message.
                                setResult(ContactFragment.CONTACT_DETAIL_RESULT_CODE);
                                finish();
                            } else {
                                ToastUtil.showToastShort(getApplicationContext(), result.msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        doFailure(statusCode, headers, responseString, throwable);
                    }
                });
                break;
            // Hands the founder role to the shown member. The menu offers this item only when the
            // member's level is "1" or "2".
            case R.id.tv_set_shift:// 移交
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                RequestParams changeFounderParams = new RequestParams();
                changeFounderParams.put("tid", TeamDetailActivity.tid);
                changeFounderParams.put("uid", uid);
                ApiUtil.Team.changeFounder(changeFounderParams, new ApiUtil.HttpResponseHandler() {
                    @Override
                    public void onStart() {
                        CustomCommonDialog.showDialog(ContactDetailActivity.this);
                    }

                    @Override
                    public void onFinish() {
                        CustomCommonDialog.closeDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        BaseResult result = JsonUtil.fromJson(content, BaseResult.class);

                        if (result == null) {
                            doResultError();
                        } else {
                            if (result.ret == 0) {
                                // The viewer is no longer level "3", so the shared static in
                                // TeamDetailActivity and the local copy are both set to "1" and
                                // the operate button is hidden. isNeedRefresh asks
                                // TeamListActivity to reload its data.
                                TeamDetailActivity.jurisdiction = "1";
                                jurisdiction = "1";
                                tv_operate.setVisibility(View.GONE);
                                TeamListActivity.isNeedRefresh = true;
                                ToastUtil.showToastShort(getApplicationContext(), result.msg);
                                requestUserinfo();
                            } else {
                                ToastUtil.showToastShort(getApplicationContext(), result.msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        doFailure(statusCode, headers, responseString, throwable);
                    }
                });
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the analytics library
        // can pair the start and end of each visit.
        MobclickAgent.onPageStart("通讯录详情页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("通讯录详情页");
        MobclickAgent.onPause(this);
    }
}
