package com.pririren.haimi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/** 右上角弹出的菜单：与我相关、我的动态、我的评论 */
public class Post_PopWindows extends Dialog {

	public Post_PopWindows(Context context, View.OnClickListener aboutMe, View.OnClickListener myPosts,
			View.OnClickListener myComments) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		String[] names = { "与我相关", "我的动态", "我的评论" };
		View.OnClickListener[] listeners = { aboutMe, myPosts, myComments };
		for (int i = 0; i < names.length; i++) {
			Button btn = new Button(context);
			btn.setText(names[i]);
			btn.setOnClickListener(listeners[i]);
			layout.addView(btn);
		}
		setContentView(layout);
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
	}
}
