/*
 * Shows one notification's detail page in a web view with JavaScript enabled, using the
 * push_history_id that the list screen passes as the "link" extra. onCreate sets up the web view
 * and the header buttons, then calls initDatas, which builds the page address from that id and
 * loads it.
 */
package com.pririren.haimi.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.view.ProgressWebView;

/** 通知详情页面 */
public class NewsWebViewActivity extends BaseActivity {

	/** 布局内部的控件 */
	private Button btnLeft, btnRight;
	private TextView tvTitle;
	private ProgressWebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_webview);
		mWebView = (ProgressWebView) findViewById(R.id.baseweb_webview);
		mWebView.getSettings().setJavaScriptEnabled(true); // 打开js
		mWebView.getSettings().setBuiltInZoomControls(false);// 隐藏缩放控件

		btnLeft = (Button) findViewById(R.id.btn_back);
		btnLeft.setText("消息中心");
		btnLeft.setVisibility(View.VISIBLE);
		btnRight = (Button) findViewById(R.id.btn_next);
		btnRight.setText("消息中心");
		btnRight.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.GONE);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initDatas();

	}

	protected void initDatas() {
		String currentUrl = getIntent().getStringExtra("link");
		LLog.d("link", currentUrl);
		// Without the extra nothing is loaded and the web view stays empty; otherwise the id is
		// appended unchanged as the push_history_id query value.
		if (currentUrl != null) {
			mWebView.loadUrl("http://app.example/index.php?s=/Home/index/pushDetail&push_history_id="+currentUrl);
		} 
	}

}
