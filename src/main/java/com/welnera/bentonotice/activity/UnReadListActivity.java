/*
 * Shows who has not read one notice. The notice id comes from extra "nid" and is posted to
 * ApiUtil.Notice.unReadList in initData. The names in the reply's data array are then listed one
 * per line in tv_user_list. A loading dialog covers the request from onStart to onFinish, and the
 * back arrow closes the screen.
 */
package com.welnera.bentonotice.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通告未读人员页面
 */
public class UnReadListActivity extends BaseActivity {

	private ImageView iv_back;
	private TextView tv_user_list;
	// 通告id
	private String nid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_un_read_list);
	}

	@Override
	protected void initParam() {
		nid = getIntent().getStringExtra("nid");
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_user_list = (TextView) findViewById(R.id.tv_user_list);
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		RequestParams params = new RequestParams();
		params.add("nid", nid);
		ApiUtil.Notice.unReadList(params, new ApiUtil.HttpResponseHandler() {

			@Override
			public void onStart() {
				CustomCommonDialog.showDialog(UnReadListActivity.this);
			}

			@Override
			public void onFinish() {
				CustomCommonDialog.closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// ret is read with optString, so a numeric 0 and the text "0" both count as
					// success. Any other value shows the reply's msg as a toast.
					if (TextUtils.equals(jsonObject.optString("ret"), "0")) {
						StringBuilder names = new StringBuilder();
						JSONArray data = jsonObject.optJSONArray("data");
						// A missing data array skips the loop entirely, and entries that are not
						// JSON objects are passed over.
						for (int i = 0; data != null && i < data.length(); i++) {
							JSONObject user = data.optJSONObject(i);
							if (user != null) {
								names.append(user.optString("name")).append("\n");
							}
						}
						// trim drops the newline after the last name: names A and B build "A\nB\n"
						// and display as "A\nB". A reply with no names at all shows the no-unread
						// text instead.
						tv_user_list.setText(names.length() == 0 ? "没有未读人员" : names.toString().trim());
					} else {
						ToastUtil.showToastShort(getApplicationContext(), jsonObject.optString("msg"));
					}
				} catch (JSONException e) {
					// A reply that is not a JSON object lands here and is handed to the inherited
					// doResultError.
					doResultError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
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
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("未读人员页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("未读人员页");
		MobclickAgent.onPause(this);
	}
}
