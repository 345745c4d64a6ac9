// Stand-in for the share module's platform picker: a bottom PopupWindow of platforms and a cancel button.
// It holds the PopupWindow rather than extending it, so that showAtLocation(findViewById(...), ...) has one match.
package cn.sharesdk.onekeyshare.finger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class SharePopupWindow {
	private static final String[] LABELS = {"微信", "朋友圈", "QQ", "微博"};
	private static final String[] NAMES = {"Wechat", "WechatMoments", "QQ", "SinaWeibo"};
	private final Context context;
	private final OnSharedPlatformName listener;
	private final PopupWindow window;

	public SharePopupWindow(Context context, OnSharedPlatformName listener) {
		this.context = context;
		this.listener = listener;
		window = new PopupWindow(context);
	}

	/** Builds the window's content; showAtLocation then shows it. A tap on a platform passes on its name and closes it. */
	public void showShareWindow() {
		LinearLayout platforms = new LinearLayout(context);
		for (int i = 0; i < NAMES.length; i++) {
			final String name = NAMES[i];
			Button button = new Button(context);
			button.setText(LABELS[i]);
			button.setOnClickListener(v -> {
				window.dismiss();
				listener.platName(name);
			});
			platforms.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(v -> window.dismiss());
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(platforms);
		root.addView(cancel);
		window.setContentView(root);
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}
}
