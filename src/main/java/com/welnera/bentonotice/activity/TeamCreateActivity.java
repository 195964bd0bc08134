/*
 * Collects a new production team's title, film type, shooting address, join password and an
 * optional square-cropped picture, checks them and submits them through
 * ApiUtil.Team.checkTeamData, opening WorkSetActivity when the server accepts. Gallery and camera
 * pictures both go through onActivityResult into the Crop activity, whose output sets picFile.
 * Each submit that passes validation stores the form as JSON under key "2", and initData reads it
 * back to refill the form. initListener and initData use the views that initViews looks up, so
 * they depend on it running first, and the camera option needs dir from initParam.
 */
package com.welnera.bentonotice.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.extend.ChooseAdapter;
import com.welnera.bentonotice.model.ChooseItem;
import com.welnera.bentonotice.model.TeamInfoCache;
import com.welnera.bentonotice.model.user.RegisterResult;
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
import java.util.List;

import org.apache.http.Header;

/**
 * 创建剧组页面
 */
public class TeamCreateActivity extends BaseActivity {
	private TextView tv_cancel;
	private EditText et_drama_name;
	private TextView tv_drama_opera;
	private TextView tv_drama_type;
	private TextView tv_drama_pic;
	private ImageView iv_drama_pic;
	private EditText et_drama_city;
	private EditText et_team_password;
	private Button bt_finish;
	/**
	 * Film type options shown by chooseDramaType; each ChooseItem pairs a numeric string id with
	 * its display name.
	 */
	private List<ChooseItem> dramaTypeList;
	/**
	 * Image sent with the form: set from a restored cache path in initData or from the crop
	 * result, and null when neither yields a file.
	 */
	private File picFile;
	
	/**
	 * Marks camera results in onActivityResult, alongside the Crop library's own pick and crop
	 * request codes.
	 */
	public static final int PHOTO_REQUEST_TAKEPHOTO = 1001;
	private String tempPath;
	private File dir;
	/**
	 * Name of the camera output file inside dir; empty until the camera option is chosen, which
	 * onActivityResult checks before cropping.
	 */
	private String takePhotoName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_create);
	}

	@Override
	protected void initParam() {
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
		
		// Camera photos are written to this folder on external storage, while cropped images go to
		// the app cache directory.
		tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+"BentoNotice/";
		dir = new File(tempPath);
		
	}

	@Override
	protected void initViews() {
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		
		tv_drama_opera = (TextView) findViewById(R.id.tv_drama_opera);
		tv_drama_type = (TextView) findViewById(R.id.tv_drama_type);
		tv_drama_pic = (TextView) findViewById(R.id.tv_drama_pic);
		iv_drama_pic = (ImageView) findViewById(R.id.iv_drama_pic);
		bt_finish = (Button) findViewById(R.id.bt_finish);
		
		et_drama_name = (EditText) findViewById(R.id.et_drama_name);
		et_drama_city = (EditText) findViewById(R.id.et_drama_city);
		et_team_password = (EditText) findViewById(R.id.et_team_password);
	}

	@Override
	protected void initListener() {
		tv_cancel.setOnClickListener(this);
		iv_drama_pic.setOnClickListener(this);
		bt_finish.setOnClickListener(this);
		tv_drama_type.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// 初始化数据
		String json = CommonUtil.spGetString(getApplicationContext(), "2");
		// Restores the form saved by the last submit that passed validation, which onClick writes
		// under the same key "2".
		TeamInfoCache cache = JsonUtil.fromJson(json, TeamInfoCache.class);
		if (cache != null) {
			try {
				// new File throws NullPointerException when no image path was cached; the empty
				// catch skips the picture but lets the rest of the form restore.
				picFile = new File(cache.img);
				if (picFile != null && picFile.exists()) {
					iv_drama_pic.setImageURI(Uri.fromFile(picFile));
				}
			} catch (Exception e) {
			}
			et_drama_name.setText(cache.name);
			et_drama_name.setSelection(cache.name.length());
			
			// Rebuilding the tag lets the finish check see a type as already picked, e.g. id "4"
			// with name 电视剧.
			tv_drama_type.setTag(R.id.tv_drama_type, new ChooseItem(cache.type, cache.typeName));
			tv_drama_type.setText(cache.typeName);
			
			et_drama_city.setText(cache.address);
			et_team_password.setText(cache.password);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // Gallery pick: crops the chosen image to a square in a new timestamped file in the
            // cache dir, so earlier crops are not overwritten.
            Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped-" + System.currentTimeMillis() + ".jpg"));
            Crop.of(result.getData(), destination).asSquare().start(this);
        } else if (requestCode == PHOTO_REQUEST_TAKEPHOTO) {
			// Reads the photo back from the path the capture intent was told to write; a cancelled
			// capture or a missing file skips cropping.
			File photoFile = new File(tempPath + takePhotoName);
			if (resultCode == RESULT_OK && !TextUtils.isEmpty(takePhotoName) && photoFile != null && photoFile.exists()) {
				Uri inputUri = Uri.fromFile(photoFile);
				Uri outputUri = Uri.fromFile(new File(getCacheDir(), "head-" + System.currentTimeMillis() + ".jpg"));
				Crop.of(inputUri, outputUri).asSquare().start(this);
			}
        } else if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
            	Uri output = Crop.getOutput(result);
            	iv_drama_pic.setImageURI(output);
            	try {
					picFile = new File(new URI(output.toString()));
				} catch (URISyntaxException e) {
				}
            	tv_drama_pic.setVisibility(View.GONE);
            	tv_drama_opera.setText("点击修改");
            } else if (resultCode == Crop.RESULT_ERROR) {
                // Shows the crop error message; a plain cancel matches neither branch and changes
                // nothing.
                Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

	private void chooseDramaType() {
		final ChooseAdapter adapter = new ChooseAdapter(this, dramaTypeList);
		new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the clicked row index, which matches dramaTypeList order because the
				// adapter is built from the same list.
				ChooseItem item = dramaTypeList.get(which);
				tv_drama_type.setText(item.name);
				// The finish button reads this tag, not the text, to know that a type was chosen.
				tv_drama_type.setTag(R.id.tv_drama_type, item);
				dialog.dismiss();
			}}).setTitle("请选择影片类型").show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			// Sets the transition for closing: anim_null for the screen below, anim_down for this
			// one.
			overridePendingTransition(R.anim.anim_null, R.anim.anim_down);
			break;
		case R.id.iv_drama_pic:
			new AlertDialog.Builder(this).setTitle("选择").setItems(new String[] { "相册", "拍照" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						// 相册选择图片
						Crop.pickImage(TeamCreateActivity.this);
					} else if (which == 1) {
						// 拍照
						if (!dir.exists()) {
							// mkdir creates only the last folder, so this depends on its parent
							// already existing.
							dir.mkdir();
						}
						// The name is fixed, so each new photo overwrites the previous one.
						takePhotoName = "photo.jpg";
						Uri imageUri = Uri.fromFile(new File(dir, takePhotoName));
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
					}
					dialog.dismiss();
				}
			}).show();
			break;
		case R.id.tv_drama_type:
			chooseDramaType();
			break;
		case R.id.bt_finish:
			// Fields are checked in form order; the first empty one shows a toast and stops the
			// submit.
			String name = et_drama_name.getText().toString();
			if (TextUtils.isEmpty(name)) {
				ToastUtil.showToastShort(getApplicationContext(), "请输入片名！");
				return;
			}
			
			ChooseItem choose = (ChooseItem) tv_drama_type.getTag(R.id.tv_drama_type);
			if (choose == null) {
				ToastUtil.showToastShort(getApplicationContext(), "请选择影片类型！");
				return;
			}
			
			String city = et_drama_city.getText().toString();
			if (TextUtils.isEmpty(city)) {
				ToastUtil.showToastShort(getApplicationContext(), "请输入拍摄地址！");
				return;
			}
			
			String password = et_team_password.getText().toString();
			if (TextUtils.isEmpty(password)) {
				ToastUtil.showToastShort(getApplicationContext(), "请输入进组密码！");
				return;
			}
			
			RequestParams params = new RequestParams();
			params.put("name", name);
			// The request sends the type's display name, while the cache below keeps both id and
			// name so the chooser tag can be rebuilt.
			params.put("type", choose.name);
			params.put("address", city);
			params.put("password", password);
			try {
				// The image is optional and is attached only if the file still exists; put with a
				// File declares FileNotFoundException.
				if (picFile != null && picFile.exists()) {
					params.put("img", picFile);
				}
			} catch (FileNotFoundException e) {
			}
			// 缓存表单信息
			TeamInfoCache cache = new TeamInfoCache();
			cache.name = name;
			cache.type = choose.id;
			cache.typeName = choose.name;
			cache.address = city;
			cache.password = password;
			if (picFile != null && picFile.exists()) {
				cache.img = picFile.getAbsolutePath();
			}
			// Saving before the request means the form is refilled next time whether or not the
			// submit succeeds.
			CommonUtil.spPutString(getApplicationContext(), "2", JsonUtil.toJson(cache));
			
			// 提交表单
			ApiUtil.Team.checkTeamData(params, new ApiUtil.HttpResponseHandler() {
				@Override
				public void onStart() {
					// The progress dialog spans the request: shown on start and closed on finish.
					CustomCommonDialog.showDialog(TeamCreateActivity.this);
				}

				@Override
				public void onFinish() {
					CustomCommonDialog.closeDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					RegisterResult result = JsonUtil.fromJson(responseString, RegisterResult.class);
					if (result == null) {
						// A response that cannot be parsed into RegisterResult goes to
						// doResultError.
						doResultError();
					} else {
						// ret 0 means the data was accepted and this screen is replaced by
						// WorkSetActivity; otherwise the server's msg is shown and the user stays
						// to edit.
						if (result.ret == 0) {
							// 无错误信息
							Intent intent = new Intent(TeamCreateActivity.this, WorkSetActivity.class);
							startActivity(intent);
							finish();
						} else {
							ToastUtil.showToastShort(getApplicationContext(), result.msg);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Network and HTTP errors are passed on unchanged to doFailure.
					doFailure(statusCode, headers, responseString, throwable);
				}

			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// These page start and end calls pair with onPause, so time on this screen is counted
		// under one page name.
		MobclickAgent.onPageStart("新建剧组页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("新建剧组页");
		MobclickAgent.onPause(this);
	}
}
