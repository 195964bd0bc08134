/*
 * First registration step: the user's name. Next opens RegisterStepTwoActivity with the name as
 * extra "1" and adds this screen to App.activityList, so the last step closes the whole flow.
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

import com.welnera.bentonotice.App;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.util.CommonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class RegisterStepOneActivity extends BaseActivity {

	private ImageView iv_back;
	private Button bt_next;
	private EditText et_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step_one);
	}

	@Override
	protected void initParam() {
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_next = (Button) findViewById(R.id.bt_next);
		et_name = (EditText) findViewById(R.id.et_name);
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Next is enabled only while the trimmed name has at least one character, so a
				// name made only of spaces leaves it disabled.
				bt_next.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
			}
		});
	}

	@Override
	protected void initData() {
		// Starts disabled because the watcher only runs on later edits, not on the field's first
		// content.
		bt_next.setEnabled(false);
		// The keyboard for et_name is requested 100 ms later on a main-thread Handler, not inside
		// initData itself. The application context is what CommonUtil.showInputManager receives.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				CommonUtil.showInputManager(getApplicationContext(), et_name);
			}
		}, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.bt_next:
				// The click repeats the watcher's rule on the trimmed text, so an empty name stops
				// here with a toast and opens nothing.
				String name = et_name.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					ToastUtil.showToastLong(getApplicationContext(), "请输入姓名！");
					break;
				}
				Intent intent = new Intent(this, RegisterStepTwoActivity.class);
				intent.putExtra("1", name);
				startActivity(intent);
				// Added after startActivity, and again each time Next succeeds. Pressing Next
				// again after coming back from step two puts this screen in the list a second
				// time.
				App.activityList.add(this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("注册第一页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册第一页");
		MobclickAgent.onPause(this);
	}
}
