// Stand-in for the JPush SDK's API: the broadcast actions and extras of the push service, and this device's registration id.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";

	/** This install's id, made on first use and kept in preferences. */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
		String id = prefs.getString("registration_id", null);
		if (id == null) {
			// The id is made here from a random UUID and kept in preferences, unlike JPush, which
			// reports the id its push server assigns at registration.
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
			prefs.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}
