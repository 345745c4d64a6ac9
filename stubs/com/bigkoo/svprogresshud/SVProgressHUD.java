// Stand-in for the SVProgressHUD library: a small spinner dialog, optionally with a status line.
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {
	private final Context context;
	private final Dialog dialog;
	private final TextView status;

	public SVProgressHUD(Context context) {
		this.context = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		status = new TextView(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.addView(new ProgressBar(context));
		root.addView(status);
		dialog.setContentView(root);
	}

	public void show() {
		status.setVisibility(View.GONE);
		open();
	}

	public void showWithStatus(String text) {
		status.setText(text);
		status.setVisibility(View.VISIBLE);
		open();
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void open() {
		boolean gone = context instanceof Activity && ((Activity) context).isFinishing();
		if (!gone && !dialog.isShowing()) {
			dialog.show();
		}
	}
}
