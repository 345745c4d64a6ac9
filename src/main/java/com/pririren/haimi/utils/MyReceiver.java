/*
 * Handles JPush broadcasts and chooses what to do from the intent action. A registration event
 * stores the registration id in Constant and in the "lnUser" preferences. A received notification
 * is only logged. An opened notification parses its extras JSON and, for type "1" or "url", opens
 * NewsWebViewActivity on the given link. Any other action is logged as unhandled.
 */
package com.pririren.haimi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.pririren.haimi.Constant;
import com.pririren.haimi.ui.NewsWebViewActivity;

import org.json.JSONObject;

public class MyReceiver extends   BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	/**
	 * Assigned again on every onReceive from the context that arrives with the broadcast.
	 */
	private SharedPreferences sharedPreferences;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		LLog.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		sharedPreferences = context.getSharedPreferences("lnUser", Context.MODE_PRIVATE);
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			//JPush用户注册成功
			LLog.d(TAG, "JPush用户注册成功");
			// The id is kept in two places: the static Constant field for the running process and
			// the preferences, which last after a restart. commit writes synchronously.
			Constant.RegistrationID = JPushInterface.getRegistrationID(context);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("RegistrationID", JPushInterface.getRegistrationID(context));
			editor.commit();
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			//接受到推送下来的自定义消息
			LLog.d(TAG, "接受到推送下来的自定义消息");
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			//接受到推送下来的通知
			LLog.d(TAG, "接受到推送下来的通知");
			receivingNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			//用户点击打开了通知
			LLog.d(TAG, "用户点击打开了通知");
			openNotification(context, bundle);
		} else {
			LLog.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
	
	/**把bundle中的内容拼接成字符串，用于日志
	 * @param bundle
	 * @return
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is read with getInt and every other key with getString, so each
			// value is read with its own type.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * 接收到推送通知，记录通知内容
	 */
	private void receivingNotification(Context context, Bundle bundle) {
		// Only logs the title, alert, extras and content type; it shows nothing and stores
		// nothing.
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		LLog.d(TAG, " title : " + title);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		LLog.d(TAG, "message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		LLog.d(TAG, "extras : " + extras);
		String contentType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		LLog.d(TAG, "type : " + contentType);
	}

	
	/**
	 * 用户点击打开了notification。
	 * 根据extras中的type打开对应的网页
	 */
	private void openNotification(Context context, Bundle bundle) {
		//点击通知栏触发的动作
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		LLog.d(TAG, " title : " + title);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		LLog.d(TAG, "message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// 通知栏点击之后，解析推送内容中网址链接
		LLog.d(TAG, "extras : " + extras);
		try {
			// Null or malformed extras throw here. The catch below logs them and no activity is
			// opened.
			JSONObject jsonObject = new JSONObject(extras);
			String type = jsonObject.optString("type");
			LLog.d("type",type);
			// A missing "type" key gives an empty string, which matches no case, so nothing opens.
			switch (type) {
			case "1":
				Intent detailIntent1 = new Intent(context, NewsWebViewActivity.class);
				detailIntent1.putExtra("link", jsonObject.optString("content"));
				// The notification title travels under the key "type" and the content field under
				// "link".
				detailIntent1.putExtra("type", title);
				// A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed for
				// startActivity.
				detailIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(detailIntent1);
				break;
			case "url":
				Intent detailIntent = new Intent(context, NewsWebViewActivity.class);
				detailIntent.putExtra("link", jsonObject.optString("content"));
				detailIntent.putExtra("type",title);
				detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(detailIntent);
				break;
			}
		} catch (Exception e) {
			LLog.d(TAG, "Unexpected: extras is not a valid json" + e.toString());
		}

	}
}
