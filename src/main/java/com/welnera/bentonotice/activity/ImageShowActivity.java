/*
 * Full-screen viewer for one image: the URL comes from intent extra "URL", ImageLoader draws it
 * into div_img, and a tap on the image closes the screen. Page start and end are reported to
 * MobclickAgent in onResume and onPause.
 */
package com.welnera.bentonotice.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 查看大图：显示 extra "URL" 的图片，点击图片或返回键关闭
 */
public class ImageShowActivity extends BaseActivity {

	private ImageView div_img;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_show);
	}

	@Override
	protected void initParam() {
		url = getIntent().getStringExtra("URL");
	}

	@Override
	protected void initViews() {
		div_img = (ImageView) findViewById(R.id.div_img);
	}

	@Override
	protected void initListener() {
		div_img.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// A null or empty URL and a failed load both show image_user_head. Caching in memory and
		// on disk lets reopening the same URL be served from ImageLoader's caches.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_user_head)
				.showImageOnFail(R.drawable.image_user_head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(url, div_img, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.div_img:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("查看大图页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("查看大图页");
		MobclickAgent.onPause(this);
	}
}
