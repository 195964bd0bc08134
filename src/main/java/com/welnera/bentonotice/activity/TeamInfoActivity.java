/*
 * Shows one team's details and lets a member whose jurisdiction value is "3" edit and save them;
 * other members get read-only fields and an exit button. The team id and jurisdiction arrive as
 * intent extras in initParam. initViews and initListener then use the jurisdiction to hide or wire
 * the editing controls, and initData loads the current values from the team info API into the
 * fields. Edits collect in the views and in picFile, which onActivityResult fills after an image
 * pick and a square crop. The save click validates the fields and posts them to the update API,
 * with the image when there is one, while the exit click calls the logout API, drops the team's
 * push subscription and flags the team list as changed.
 */
package com.welnera.bentonotice.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.extend.ChooseAdapter;
import com.welnera.bentonotice.model.BaseResult;
import com.welnera.bentonotice.model.ChooseItem;
import com.welnera.bentonotice.model.team.InfoResult;
import com.welnera.bentonotice.model.user.RegisterResult;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.CommonUtil;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

public class TeamInfoActivity extends BaseActivity {

	private ImageView iv_back;
	private EditText et_drama_name;
	private EditText et_team_password;
	private EditText et_produced_firm;
	private EditText et_make_firm;
	private ImageView iv_drama_pic;
	private TextView tv_save, tv_drama_opera;
	private TextView tv_drama_type;// 片种类型
	private TextView tv_start_time;
	private Button bt_exit;
	private EditText et_drama_city;

	/**
	 * Fixed list of film types shown by chooseDramaType; each item pairs a code with a display
	 * name, and the dialog's row position indexes straight into this list.
	 */
	private List<ChooseItem> dramaTypeList;

	/**
	 * Cropped image chosen on this screen; it stays null until a crop succeeds, and the save step
	 * uploads it only when it is non-null and the file exists.
	 */
	private File picFile;

	// 传过来的值
	private String tid;
	/**
	 * Compared against "3" in initViews and initListener; any other value, null included, makes
	 * the page read-only.
	 */
	private String jurisdiction;// 权限
	private LinearLayout ll_exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_info);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			// A timestamped name in the cache directory gives each crop its own output file, so a
			// later crop does not overwrite the one already shown.
			Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped-" + System.currentTimeMillis() + ".jpg"));
			// First step of the image flow: the picked image goes to the square crop screen, which
			// reports back with REQUEST_CROP.
			Crop.of(result.getData(), destination).asSquare().start(this);
		} else if (requestCode == Crop.REQUEST_CROP) {
			if (resultCode == RESULT_OK) {
				Uri output = Crop.getOutput(result);
				iv_drama_pic.setImageURI(output);

				try {
					// The output Uri comes from Uri.fromFile, so it is a file: URI that
					// java.net.URI can turn back into a File for the upload.
					picFile = new File(new URI(output.toString()));
				} catch (URISyntaxException e) {
				}
			} else if (resultCode == Crop.RESULT_ERROR) {
				// On a crop error the message is shown, and picFile keeps whatever value it had
				// before.
				Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void initParam() {
		// The keys "7" and "10" match the extras TeamListActivity puts when it opens this screen.
		tid = getIntent().getStringExtra("7");
		jurisdiction = getIntent().getStringExtra("10");

		// Built here so the list exists before any click can open the type dialog.
		dramaTypeList = new ArrayList<ChooseItem>();
		dramaTypeList.add(new ChooseItem("1", "院线电影"));
		dramaTypeList.add(new ChooseItem("2", "电视电影"));
		dramaTypeList.add(new ChooseItem("3", "新媒体电影"));
		dramaTypeList.add(new ChooseItem("4", "电视剧"));
		dramaTypeList.add(new ChooseItem("5", "网络剧"));
		dramaTypeList.add(new ChooseItem("6", "微电影/短片视频"));
		dramaTypeList.add(new ChooseItem("7", "广告/宣传片"));
		dramaTypeList.add(new ChooseItem("8", "纪录片"));
		dramaTypeList.add(new ChooseItem("9", "专题片"));
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_drama_pic = (ImageView) findViewById(R.id.iv_drama_pic);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_drama_opera = (TextView) findViewById(R.id.tv_drama_opera);
		et_drama_name = (EditText) findViewById(R.id.et_drama_name);
		et_team_password = (EditText) findViewById(R.id.et_team_password);
		et_produced_firm = (EditText) findViewById(R.id.et_produced_firm);
		et_make_firm = (EditText) findViewById(R.id.et_make_firm);
		bt_exit = (Button) findViewById(R.id.bt_exit);
		tv_drama_type = (TextView) findViewById(R.id.tv_drama_type);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		ll_exit = (LinearLayout) findViewById(R.id.ll_exit);
		et_drama_city = (EditText) findViewById(R.id.et_drama_city);

		// 仅权限为3时可编辑，否则隐藏编辑入口
		if (!TextUtils.equals("3", jurisdiction)) {
			// For read-only members the save and image actions disappear and the text fields stop
			// taking focus, so the values can be read but not typed into.
			tv_save.setVisibility(View.GONE);
			tv_drama_opera.setVisibility(View.GONE);

			et_drama_name.setFocusable(false);
			et_drama_city.setFocusable(false);
			et_team_password.setFocusable(false);
			et_produced_firm.setFocusable(false);
			et_make_firm.setFocusable(false);
		} else {
			// INVISIBLE rather than GONE hides the exit row from editors but keeps its space in
			// the layout.
			ll_exit.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		bt_exit.setOnClickListener(this);
		// The image, type and date pickers are wired only for jurisdiction "3", so tapping them
		// does nothing for other members.
		if (TextUtils.equals("3", jurisdiction)) {
			tv_drama_opera.setOnClickListener(this);
			iv_drama_pic.setOnClickListener(this);
			tv_start_time.setOnClickListener(this);
			tv_drama_type.setOnClickListener(this);
		}
	}

	/**
	 * 选择片种
	 */
	private void chooseDramaType() {
		ChooseAdapter adapter = new ChooseAdapter(this, dramaTypeList);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the clicked row position; ChooseAdapter is built from this same list,
				// so the index maps to the shown item.
				ChooseItem chooseItem = dramaTypeList.get(which);
				tv_drama_type.setText(chooseItem.name);
				// The chosen item is kept as a tag, but the save step sends the label text of
				// tv_drama_type, not this tag's code.
				tv_drama_type.setTag(R.id.tv_drama_type, chooseItem);

				dialog.dismiss();
			}
		});
		builder.setTitle("请选择影片类型").show();
	}

	@Override
	protected void initData() {
		RequestParams params = new RequestParams();
		params.put("tid", tid);

		ApiUtil.Team.info(params, new ApiUtil.HttpResponseHandler() {

			@Override
			public void onStart() {
				// The loading dialog opens when the request starts and closes in onFinish, which
				// covers both success and failure.
				CustomCommonDialog.showDialog(TeamInfoActivity.this);
			}

			@Override
			public void onFinish() {
				CustomCommonDialog.closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				InfoResult result = JsonUtil.fromJson(responseString, InfoResult.class);
				// A null parse result goes to doResultError, ret 0 fills the fields, and any other
				// ret shows the server's msg.
				if (result == null) {
					doResultError();
				} else if (result.ret == 0) {
					InfoResult.Info info = result.data;
					ImageLoader.getInstance().displayImage(info.img, iv_drama_pic);
					et_drama_name.setText(info.name);
					// Puts the cursor after the loaded name; info.name must be non-null here.
					et_drama_name.setSelection(info.name.length());
					et_team_password.setText(info.password);
					et_produced_firm.setText(info.producedFirm);
					et_make_firm.setText(info.makeFirm);

					et_drama_city.setText(info.address);// 拍摄地
					// Type and start time are plain text views that take whatever strings the
					// server sends, and the save step later reads them back as text.
					tv_drama_type.setText(info.type);
					tv_start_time.setText(info.start);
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

		case R.id.iv_drama_pic:
		case R.id.tv_drama_opera:
			Crop.pickImage(this);
			break;

		case R.id.tv_drama_type:
			chooseDramaType();
			break;

		case R.id.tv_save:
			final String name = et_drama_name.getText().toString();

			// Checks run in order (name, password present, password length, start time, address),
			// and the first failure shows a toast and breaks out, so no request is sent.
			if (TextUtils.isEmpty(name)) {
				ToastUtil.showToastShort(getApplicationContext(), "请输入片名！");
				break;
			}

			String password = et_team_password.getText().toString();
			if (TextUtils.isEmpty(password)) {
				ToastUtil.showToastShort(getApplicationContext(), "请输入进组密码！");
				break;
			}

			// Requires exactly six characters; for example, a five-character entry stops here.
			if (password.length() != 6) {
				ToastUtil.showToastShort(getApplicationContext(), "请输入六位数字进组密码！");
				break;
			}

			// Holds either the yyyy-MM-dd text written by the date picker or the value initData
			// filled in.
			String play_start_time = tv_start_time.getText().toString();
			if (TextUtils.isEmpty(play_start_time)) {
				ToastUtil.showToastShort(getApplicationContext(), "请输入开机时间！");
				break;
			}

			String address = et_drama_city.getText().toString();
			if (TextUtils.isEmpty(address)) {
				ToastUtil.showToastShort(getApplicationContext(), "请输入拍摄地点！");
				break;
			}
			String producedFirm = et_produced_firm.getText().toString();
			String makeFirm = et_make_firm.getText().toString();

			RequestParams params = new RequestParams();
			params.put("tid", tid);
			params.put("name", name);
			params.put("type", tv_drama_type.getText().toString());
			params.put("play_start_time", play_start_time);
			// A blank firm field is still sent, as an empty string, so the key is present in the
			// request.
			if (!TextUtils.isEmpty(producedFirm)) {
				params.put("producedFirm", producedFirm);
			} else {
				params.put("producedFirm", "");
			}
			if (!TextUtils.isEmpty(makeFirm)) {
				params.put("makeFirm", makeFirm);
			} else {
				params.put("makeFirm", "");
			}
			params.put("makeFirm", makeFirm);

			params.put("password", password);
			params.put("address", address);
			try {
				// The image part is added only when a crop produced a file that still exists;
				// otherwise the update goes out without team_img.
				if (picFile != null && picFile.exists()) {
					params.put("team_img", picFile);
				}
			} catch (FileNotFoundException e) {
			}

			ApiUtil.Team.infoUpdate(params, new ApiUtil.HttpResponseHandler() {

				@Override
				public void onStart() {
					CustomCommonDialog.showDialog(TeamInfoActivity.this);
				}

				@Override
				public void onFinish() {
					CustomCommonDialog.closeDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					// The update reply is parsed as RegisterResult, and only its ret and msg are
					// read.
					RegisterResult result = JsonUtil.fromJson(responseString, RegisterResult.class);
					if (result == null) {
						doResultError();
					} else if (result.ret == 0) {
						// The screen stays open after saving, and the fields keep the values just
						// sent.
						ToastUtil.showToastShort(getApplicationContext(), "保存成功");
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

		case R.id.tv_start_time:
			// 弹出日期选择
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
					Calendar calendar = Calendar.getInstance();
					// The picker's month is zero-based like Calendar's, so the three values pass
					// straight into set before formatting.
					calendar.set(year, month, dayOfMonth);
					String dateStr = CommonUtil.date2Str(calendar.getTime(), "yyyy-MM-dd");
					tv_start_time.setText(dateStr);
				}
			};

			String dateStr = tv_start_time.getText().toString();
			Calendar calendar = Calendar.getInstance();
			// An empty field or the placeholder text "未填写" seeds the picker with the fixed
			// fallback date; otherwise the current text is parsed with the same yyyy-MM-dd pattern
			// that the listener writes.
			if (TextUtils.isEmpty(dateStr) || TextUtils.equals(dateStr, "未填写")) {
				calendar.setTime(CommonUtil.str2Date("1970-01-01", "yyyy-MM-dd"));
			} else {
				calendar.setTime(CommonUtil.str2Date(dateStr, "yyyy-MM-dd"));
			}

			new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
					.get(Calendar.DAY_OF_MONTH)).show();
			break;

		case R.id.bt_exit:// 退出剧组
			RequestParams requestParams = new RequestParams();
			// Leaving a team needs only the team id.
			requestParams.put("tid", tid);
			ApiUtil.Team.logout(requestParams, new ApiUtil.HttpResponseHandler() {

				@Override
				public void onStart() {
					CustomCommonDialog.showDialog(TeamInfoActivity.this);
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
						// 解除小米推送
						MiPushClient.unsubscribe(TeamInfoActivity.this, tid, null);
						ToastUtil.showToastShort(getApplicationContext(), result.msg);
						// Marks the team list as changed before this screen finishes.
						TeamListActivity.isNeedRefresh = true;
						finish();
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
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page and session tracking here pair with the onPageEnd and onPause calls in onPause,
		// which use the same page name.
		MobclickAgent.onPageStart("剧组信息页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("剧组信息页");
		MobclickAgent.onPause(this);
	}
}
