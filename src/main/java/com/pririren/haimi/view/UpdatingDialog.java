package com.pririren.haimi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** 下载新版本时的进度对话框 */
public class UpdatingDialog extends Dialog {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ProgressBar bar;
	private final TextView percent;

	public UpdatingDialog(Context context) {
		super(context);
		setTitle("正在下载新版本");
		setCancelable(false);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(100);
		layout.addView(bar);
		percent = new TextView(context);
		percent.setText("0%");
		layout.addView(percent);
		setContentView(layout);
	}

	/** 进度 0-100，可在任意线程调用 */
	public void setProgress(final int progress) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					setProgress(progress);
				}
			});
			return;
		}
		bar.setProgress(progress);
		percent.setText(progress + "%");
	}
}
