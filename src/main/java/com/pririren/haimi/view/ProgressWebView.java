package com.pririren.haimi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/** 顶部带细进度条的 WebView，页面内链接在本控件中打开 */
public class ProgressWebView extends WebView {

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int h = (int) (3 * getResources().getDisplayMetrics().density);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, h, 0, 0));
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				bar.setProgress(newProgress);
				bar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
			}
		});
	}
}
