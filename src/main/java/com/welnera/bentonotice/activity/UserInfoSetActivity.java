/*
 * Shows the signed-in user's profile and lets each field be edited. initData calls requestInfo,
 * which fetches the profile and fills the text views. Every edit ends in requestInfoUpdate, which
 * posts one key; when the server answers ret 0 it calls requestInfo again so the screen reloads.
 * Name, email and work are edited in UserInfoItemSetActivity, started with REQUEST_SET_CODE, and
 * its return also triggers a reload, while sex, city and birthday are picked in dialogs here. The
 * head picture goes from camera or gallery to a square crop in the cache dir, then into picFile
 * and an upload, with onActivityResult chaining these steps by request code.
 */
package com.welnera.bentonotice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.db.AppDB;
import com.welnera.bentonotice.extend.ChooseAdapter;
import com.welnera.bentonotice.model.ChooseItem;
import com.welnera.bentonotice.model.user.InfoResult;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.CommonUtil;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;

public class UserInfoSetActivity extends BaseActivity {
	
	/**
	 * Camera request code; it must stay distinct from REQUEST_SET_CODE, Crop.REQUEST_PICK and
	 * Crop.REQUEST_CROP, because onActivityResult tells results apart only by request code.
	 */
	public static final int PHOTO_REQUEST_TAKEPHOTO = 1001;// 拍照

	private static final int REQUEST_SET_CODE = 1000;// 修改资料

	/**
	 * Sent under intent extra key "6" so the item editor knows which field it is changing.
	 */
	public static final int UPDATE_NAME = 1;
	public static final int UPDATE_EMAIL = 2;
	public static final int UPDATE_WORK = 3;
	
	/**
	 * Not assigned in this class; the back button sets it to null, and logout finishes it when it
	 * is non-null.
	 */
	public static Activity teamListActivity;
	
	/**
	 * Cropped head image, set in onActivityResult just before requestInfoUpdate("head_img", "")
	 * reads it for the upload.
	 */
	private File picFile;
	
	// 头像的临时照片
	private String tempPath;
	/**
	 * Same folder as tempPath; it is created on demand just before the camera is launched.
	 */
	private File dir;
	/**
	 * Stays null until the camera option is chosen, then is always "photo.jpg", so each new shot
	 * overwrites the last one.
	 */
	private String takePhotoName;
	
	private ImageView iv_back;
	private ImageView iv_user_head;
	
	private Button bt_logout;
	
	private LinearLayout ll_userinfo_name;
	private LinearLayout ll_userinfo_sex;
	private LinearLayout ll_userinfo_city;
	private LinearLayout ll_userinfo_birthday;
	private LinearLayout ll_userinfo_email;
	private LinearLayout ll_userinfo_works;
	private LinearLayout ll_userinfo_head;
	
	private TextView tv_userinfo_name;
	private TextView tv_userinfo_sex;
	private TextView tv_userinfo_birthday;
	private TextView tv_userinfo_phone;
	private TextView tv_userinfo_email;
	private TextView tv_userinfo_city;
	private TextView tv_userinfo_works;
	
	private AppDB appDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_set);
	}

	@Override
	protected void initParam() {
		// Used to turn a city id into a full name and to list provinces and cities for the
		// location dialogs.
		appDB = new AppDB(getApplicationContext());
		
		
		// 头像
		tempPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/BentoNotice/";
		dir = new File(tempPath);
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_logout = (Button) findViewById(R.id.bt_logout);
		
		ll_userinfo_name = (LinearLayout) findViewById(R.id.ll_userinfo_name);
		ll_userinfo_email = (LinearLayout) findViewById(R.id.ll_userinfo_email);
		ll_userinfo_works = (LinearLayout) findViewById(R.id.ll_userinfo_works);
		ll_userinfo_sex = (LinearLayout) findViewById(R.id.ll_userinfo_sex);
		ll_userinfo_city = (LinearLayout) findViewById(R.id.ll_userinfo_city);
		ll_userinfo_head = (LinearLayout) findViewById(R.id.ll_userinfo_head);
		ll_userinfo_birthday = (LinearLayout) findViewById(R.id.ll_userinfo_birthday);
		
		tv_userinfo_name = (TextView) findViewById(R.id.tv_userinfo_name);
		tv_userinfo_sex = (TextView) findViewById(R.id.tv_userinfo_sex);
		tv_userinfo_birthday = (TextView) findViewById(R.id.tv_userinfo_birthday);
		tv_userinfo_phone = (TextView) findViewById(R.id.tv_userinfo_phone);
		tv_userinfo_email = (TextView) findViewById(R.id.tv_userinfo_email);
		tv_userinfo_city = (TextView) findViewById(R.id.tv_userinfo_city);
		tv_userinfo_works = (TextView) findViewById(R.id.tv_userinfo_works);
		
		iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(this);
		bt_logout.setOnClickListener(this);
		ll_userinfo_name.setOnClickListener(this);
		ll_userinfo_email.setOnClickListener(this);
		ll_userinfo_works.setOnClickListener(this);
		ll_userinfo_sex.setOnClickListener(this);
		ll_userinfo_birthday.setOnClickListener(this);
		ll_userinfo_city.setOnClickListener(this);
		ll_userinfo_head.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// First load of the profile; later reloads come from edits and from returns of the item
		// editor.
		requestInfo();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the resultCode is, so even a cancelled edit refetches the profile.
		if (requestCode == REQUEST_SET_CODE) {// 修改资料返回 刷新
			requestInfo();
		} else if (requestCode == PHOTO_REQUEST_TAKEPHOTO) {// 拍照
			// takePhotoName is only set once the camera option is chosen, and a cancelled camera
			// leaves the file of an earlier photo, so both checks drop a return with no photo taken.
			// The camera writes to dir/photo.jpg, and that is the same path as tempPath + takePhotoName.
			final File file = new File(tempPath + takePhotoName);
			if (resultCode == RESULT_OK && !TextUtils.isEmpty(takePhotoName) && file != null && file.exists()) {
				Uri source = Uri.fromFile(file);
				// A timestamped name gives each crop its own file in the app cache, so a new crop
				// never overwrites an earlier one.
				Uri destination = Uri.fromFile(new File(getCacheDir(), "head-" + System.currentTimeMillis() + ".jpg"));
				Crop.of(source, destination).asSquare().start(this);
			}
		} else if (requestCode == Crop.REQUEST_PICK) {// 相册
			if (resultCode == RESULT_OK) {
				Uri destination = Uri.fromFile(new File(getCacheDir(), "head-" + System.currentTimeMillis() + ".jpg"));
				// The picked image's content URI goes straight to Crop as the source; nothing is
				// copied first.
				Crop.of(data.getData(), destination).asSquare().start(this);
			}
		} else if (requestCode == Crop.REQUEST_CROP) {// 剪切图片返回
			if (resultCode == RESULT_OK) {
				// This is the file URI passed as the crop destination, so it can be shown at once
				// and turned back into a File.
				Uri output = Crop.getOutput(data);
				iv_user_head.setImageURI(output);
				//上传头像
				try {
					picFile = new File(new URI(output.toString()));
				} catch (URISyntaxException e) {}
				// For head_img the value argument is ignored, because requestInfoUpdate attaches
				// picFile instead.
				requestInfoUpdate("head_img","");
			} else if (resultCode == Crop.RESULT_ERROR) {
				Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * 获取用户信息
	 */
	private void requestInfo() {
		// The request carries no parameters.
		RequestParams params = new RequestParams();
		
		ApiUtil.User.info(params, new ApiUtil.HttpResponseHandler() {

			@Override
			public void onStart() {
				CustomCommonDialog.showDialog(UserInfoSetActivity.this);
			}

			@Override
			public void onFinish() {
				CustomCommonDialog.closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// A null parse result goes to doResultError, ret 0 fills the views, and any other
				// ret shows result.msg to the user.
				InfoResult result = JsonUtil.fromJson(responseString, InfoResult.class);
				if (result == null) {
					doResultError();
				} else if (result.ret == 0) {	
					ImageLoader.getInstance().displayImage(result.data.head, iv_user_head);
					tv_userinfo_name.setText(result.data.name);
					tv_userinfo_birthday.setText(result.data.birthday);
					// The profile stores the city as an id, and AppDB expands it to a full name
					// for display.
					tv_userinfo_city.setText(appDB.getCityAllNameById(result.data.city));
					tv_userinfo_email.setText(result.data.email);
					tv_userinfo_phone.setText(result.data.phone);
					// Maps "1" to 男 and "0" to 女, the same ids the sex dialog sends; any other
					// value, null included, shows 未设置.
					if (TextUtils.equals(result.data.sex, "1")) {
						tv_userinfo_sex.setText("男");
					} else if (TextUtils.equals(result.data.sex, "0")) {
						tv_userinfo_sex.setText("女");
					} else {
						tv_userinfo_sex.setText("未设置");
					}
					tv_userinfo_works.setText(result.data.works);
				} else {
					ToastUtil.showToastLong(getApplicationContext(), result.msg);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				doFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	
	private void requestInfoUpdate(String key,String value) {
		RequestParams params = new RequestParams();
		// Only head_img sends a file part; every other key is sent as plain text. For example, a
		// city pick sends "city" with that city's id.
		if (TextUtils.equals(key, "head_img")) {
			try {
				params.put("head_img", picFile);
			} catch (FileNotFoundException e) {
				// If the file cannot be found, the error is only printed and the request still
				// goes out without the head_img part.
				e.printStackTrace();
			}
		} else {
			params.put(key, value);
		}
		
		
		
		ApiUtil.User.infoUpdate(params, new ApiUtil.HttpResponseHandler() {

			@Override
			public void onStart() {
				CustomCommonDialog.showDialog(UserInfoSetActivity.this);
			}

			@Override
			public void onFinish() {
				CustomCommonDialog.closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				InfoResult result = JsonUtil.fromJson(responseString, InfoResult.class);
				if (result == null) {
					doResultError();
				} else if (result.ret == 0) {
					ToastUtil.showToastLong(getApplicationContext(), result.msg);
					// Refetches after a successful update so the views show the values the server
					// stored, not local guesses.
					requestInfo();
				} else {
					ToastUtil.showToastLong(getApplicationContext(), result.msg);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				doFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	
	private void chooseProvince() {
		// Choosing a province opens chooseCity with that province's id; only the city id chosen
		// there is ever sent to the server.
		final ArrayList<ChooseItem> provinceList = appDB.selectProvince();
		ChooseAdapter adapter = new ChooseAdapter(this, provinceList);
		
        new AlertDialog.Builder(this)
        .setAdapter(adapter, new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {
            	ChooseItem chooseItem = provinceList.get(which);
            	dialog.dismiss();
            	//加载城市
                chooseCity(chooseItem.id);
            }  
        })  
        .setTitle("请选择所在地")
        .show();
	}
	
	private void chooseCity(String tid) {
		final ArrayList<ChooseItem> cityList = appDB.selectCity(tid);
		ChooseAdapter adapter = new ChooseAdapter(this, cityList);
		
        new AlertDialog.Builder(this)
        .setAdapter(adapter, new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {
            	ChooseItem chooseItem = cityList.get(which);
                // Sends the selected city's id, which requestInfo later turns back into a name
                // through AppDB.
                requestInfoUpdate("city", chooseItem.id);
                dialog.dismiss();
            }  
        })  
        .setTitle("请选择所在地")
        .show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Clears the static reference before leaving, so logout no longer finishes that
			// activity once this screen has closed.
			teamListActivity = null;
			finish();
			break;
		case R.id.ll_userinfo_head:// 头像
			new AlertDialog.Builder(this).setTitle("选择").setItems(new String[] { "相册", "拍照" },
			    new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
					    if (which == 0) {// 相册
						    Crop.pickImage(UserInfoSetActivity.this);
					    } else if (which == 1) {// 拍照
						    // 创建目录
						    if (!dir.exists()) {
							    dir.mkdir();
						    }
						    takePhotoName = "photo.jpg";
						    Uri destination = Uri.fromFile(new File(dir, takePhotoName));
						    // The camera writes the full image to EXTRA_OUTPUT, so
						    // onActivityResult reads the known file path rather than the returned
						    // intent.
						    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
						    intent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
						    startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
					    }
					    dialog.dismiss();
				    }
			    }).show();
			break;
		case R.id.ll_userinfo_name:// 姓名
			Intent intentName = new Intent(UserInfoSetActivity.this, UserInfoItemSetActivity.class);
			// Key "6" carries the field constant and key "11" the text currently shown, so the
			// editor opens with the current value.
			intentName.putExtra("6", UPDATE_NAME);
			intentName.putExtra("11", tv_userinfo_name.getText().toString());
			startActivityForResult(intentName, REQUEST_SET_CODE);
			break;
		case R.id.ll_userinfo_sex:// 性别
			final ArrayList<ChooseItem> sexItemList = new ArrayList<ChooseItem>();
			sexItemList.add(new ChooseItem("1","男"));
			sexItemList.add(new ChooseItem("0","女"));
			ChooseAdapter chooseAdapter = new ChooseAdapter(UserInfoSetActivity.this, sexItemList);
			
	        new AlertDialog.Builder(UserInfoSetActivity.this)
	        .setAdapter(chooseAdapter, new DialogInterface.OnClickListener() {  
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {
	            	ChooseItem chooseItem = sexItemList.get(which);
	                // Sends the item id, "1" or "0", matching the values requestInfo decodes.
	                requestInfoUpdate("sex", chooseItem.id);
	            }  
	        })  
	        .setTitle("请选择性别")
	        .show();
			break;
		case R.id.ll_userinfo_birthday:// 出生日期
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
					Calendar calendar = Calendar.getInstance();// 获得当前的日期
					// DatePicker and Calendar both count months from zero, so month passes through
					// unchanged. For example, 5 March 1990 arrives as month 2 and is sent as
					// "1990-03-05".
					calendar.set(year, month, dayOfMonth);// 设置成用户选择好的日期
					String dateStr = CommonUtil.date2Str(calendar.getTime(), "yyyy-MM-dd");
					requestInfoUpdate("birthday", dateStr);
				}
			};

			String dateStr = tv_userinfo_birthday.getText().toString();
			Calendar calendar = Calendar.getInstance();
			// An empty field or the 未填写 placeholder opens the picker at 1970-01-01; any other text
			// is parsed as yyyy-MM-dd.
			if (TextUtils.isEmpty(dateStr) || TextUtils.equals("未填写", dateStr)) {
				calendar.setTime(CommonUtil.str2Date("1970-01-01", "yyyy-MM-dd"));
			} else {
				calendar.setTime(CommonUtil.str2Date(dateStr, "yyyy-MM-dd"));
			}
			new DatePickerDialog(UserInfoSetActivity.this, dateListener, calendar.get(Calendar.YEAR),
			    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.ll_userinfo_email:// 邮箱
			Intent intentEmail = new Intent(UserInfoSetActivity.this, UserInfoItemSetActivity.class);
			intentEmail.putExtra("6", UPDATE_EMAIL);
			intentEmail.putExtra("11", tv_userinfo_email.getText().toString());
			startActivityForResult(intentEmail, REQUEST_SET_CODE);
			break;
		case R.id.ll_userinfo_city:// 所在地
			chooseProvince();
			break;
		case R.id.ll_userinfo_works:// 职业
			Intent intentWork = new Intent(UserInfoSetActivity.this, UserInfoItemSetActivity.class);
			intentWork.putExtra("6", UPDATE_WORK);
			intentWork.putExtra("11", tv_userinfo_works.getText().toString());
			startActivityForResult(intentWork, REQUEST_SET_CODE);
			break;
		case R.id.bt_logout://退出登录
			// Overwrites the stored string under key "1" with an empty one before the login screen
			// opens.
			CommonUtil.spPutString(getApplicationContext(), "1", "");
			
			Intent intentLogin = new Intent(UserInfoSetActivity.this, LoginActivity.class);
			startActivity(intentLogin);
			
			// Finishes the activity held in the static field too, so pressing back from the login
			// screen cannot return to it.
			if (teamListActivity != null) {
				teamListActivity.finish();
			}
			
			finish();
			break;
		default:
			break;
		}
		
		
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// onResume and onPause bracket the page with the same page name, so the analytics pair the
		// start and end of each visit.
		MobclickAgent.onPageStart("个人资料页");
	    MobclickAgent.onResume(this);
    }

	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人资料页");
        MobclickAgent.onPause(this);
    }
}
