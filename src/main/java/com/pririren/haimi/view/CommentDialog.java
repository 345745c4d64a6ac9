/*
 * Bottom-aligned dialog with a text field and a send button that passes the trimmed, non-empty
 * text to the delegate; blank input does nothing. The dialog stays open after sending, so the
 * delegate chooses when to dismiss it.
 */
package com.pririren.haimi.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** 评论输入框，点发布把内容交给 delegate，由 delegate 发送成功后 dismiss */
public class CommentDialog extends Dialog {

	public interface CommentReleaseDelegate {
		void commentRelease(String content);
	}

	public CommentDialog(Context context, final CommentReleaseDelegate delegate) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		final EditText edit = new EditText(context);
		edit.setHint("说点什么吧");
		// Zero width with weight 1 lets the field take all the space the button leaves.
		layout.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(context);
		send.setText("发布");
		layout.addView(send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = edit.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					delegate.commentRelease(content);
				}
			}
		});
		setContentView(layout);
		getWindow().setGravity(Gravity.BOTTOM);
	}
}
