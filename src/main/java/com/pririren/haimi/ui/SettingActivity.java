/*
 * Settings screen with two rows: one opens the change-password screen and the other wipes local
 * caches. findViews configures the shared title bar, with the back button labelled, the right
 * button hidden and the centre title removed. It then calls setLinster, because the click handlers
 * need the views found first.
 */
package com.pririren.haimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.utils.ACache;
import com.pririren.haimi.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 功能: 设置(修改密码、清除缓存)
 */
public class SettingActivity extends BaseActivity {
	private Button btnLeft, btnRight;
	private TextView tvTitle;
	private LinearLayout changePwdLayout;
	private LinearLayout clearCacheLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViews();
	}

	private void findViews() {
		btnLeft = (Button) findViewById(R.id.btn_back);
		btnLeft.setText("设置");
		btnLeft.setVisibility(View.VISIBLE);

		btnRight = (Button) findViewById(R.id.btn_next);
		// INVISIBLE keeps the button's space in the bar, while the title below uses GONE and frees
		// its space.
		btnRight.setVisibility(View.INVISIBLE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.GONE);

		changePwdLayout = (LinearLayout) findViewById(R.id.setting_change_pwd_layout);
		clearCacheLayout = (LinearLayout) findViewById(R.id.setting_clear_cache_layout);

		setLinster();
	}

	private void setLinster() {
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		changePwdLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), ChangePwdActivity.class));
			}
		});

		clearCacheLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears three stores in turn: the string files kept by ACache, then the image
				// loader's memory cache and its disk cache. The success toast is always shown,
				// because none of these calls reports a result here.
				ACache.get(getApplicationContext()).clear();
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				ToastUtils.ToastShortMessage(getApplicationContext(), "清除成功");
			}
		});
	}

}
