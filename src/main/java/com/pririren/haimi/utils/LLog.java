/*
 * Wraps android.util.Log and passes each message through String.valueOf, so a null message is
 * logged as "null" instead of failing.
 */
package com.pririren.haimi.utils;

import android.util.Log;

/** 日志，消息可以为 null */
public class LLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
