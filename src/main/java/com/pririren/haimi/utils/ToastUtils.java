/*
 * Shows short or long toasts through one helper that silently skips a null context or a null or
 * empty message. toastError behaves exactly like a short toast.
 */
package com.pririren.haimi.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** 提示，空消息不提示 */
public class ToastUtils {

	public static void ToastShortMessage(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void ToastLongMessage(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	public static void toastError(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	private static void show(Context context, String msg, int duration) {
		if (context != null && !TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, duration).show();
		}
	}
}
