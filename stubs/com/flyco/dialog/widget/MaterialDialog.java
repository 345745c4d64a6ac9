// Stand-in for FlycoDialog's MaterialDialog: a title, a message and a left and a right button.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnLeftClickL;
import com.flyco.dialog.listener.OnBtnRightClickL;

public class MaterialDialog extends Dialog {
	private final TextView title;
	private final TextView content;
	private final Button left;
	private final Button right;
	private OnBtnLeftClickL leftL;
	private OnBtnRightClickL rightL;

	public MaterialDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		title = new TextView(context);
		title.setText("温馨提示");
		title.setTextSize(18);
		content = new TextView(context);
		content.setPadding(0, pad, 0, pad);
		left = new Button(context);
		right = new Button(context);
		left.setText("确定");
		right.setText("取消");
		// without a listener a button just closes the dialog
		left.setOnClickListener(v -> {
			if (leftL != null) {
				leftL.onBtnLeftClick();
			} else {
				dismiss();
			}
		});
		right.setOnClickListener(v -> {
			if (rightL != null) {
				rightL.onBtnRightClick();
			} else {
				dismiss();
			}
		});
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.addView(title);
		root.addView(content);
		root.addView(buttons);
		setContentView(root);
	}

	public MaterialDialog isTitleShow(boolean show) {
		title.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public MaterialDialog content(String text) {
		content.setText(text);
		return this;
	}

	/** First text on the left button, second on the right one; a single text leaves only the left button. */
	public MaterialDialog btnText(String... texts) {
		left.setText(texts[0]);
		right.setVisibility(texts.length > 1 ? View.VISIBLE : View.GONE);
		if (texts.length > 1) {
			right.setText(texts[1]);
		}
		return this;
	}

	public void setOnBtnLeftClickL(OnBtnLeftClickL l) {
		leftL = l;
	}

	public void setOnBtnRightClickL(OnBtnRightClickL l) {
		rightL = l;
	}
}
