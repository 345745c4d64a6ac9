/*
 * Process-wide singleton that ZApplication.onCreate initialises with the application context. init
 * must run before getContext, the preference methods or the profile request, because all of them
 * use that context. init registers a provider with EaseUI, so chat screens turn a Hyphenate
 * username into a contact through UserDao's local table. The stored username and the login fields
 * userId, token and identifier live in the private "lnUser" preferences file. DemoDBManager builds
 * its database file name from getCurrentUsernName when it opens a database, so the stored username
 * decides which file is used.
 */
package com.pririren.haimi;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.model.LnContactsEntity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pririren.haimi.db.UserDao;
import com.pririren.haimi.utils.LLog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 环信相关的全局帮助类 */
public class DemoHelper {

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static DemoHelper instance;
	private Context appContext;
	private UserProfileManager userProfileManager = new UserProfileManager();

	public static synchronized DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Keeping the application context rather than the caller's context means the singleton
		// never holds an Activity alive.
		appContext = context.getApplicationContext();
		EaseUI.getInstance().setUserProfileProvider(new EaseUI.LnContactsEntityProfileProvider() {
			@Override
			public LnContactsEntity getUser(String username) {
				// Opens a fresh UserDao for each lookup; the result is null when the username is
				// null or not in the table.
				return new UserDao().findContact(username);
			}
		});
	}

	public Context getContext() {
		return appContext;
	}

	private SharedPreferences getPreferences() {
		return appContext.getSharedPreferences("lnUser", Context.MODE_PRIVATE);
	}

	/** 上次登录的用户名 */
	public String getCurrentUsernName() {
		// Null when no username has been stored on this install.
		return getPreferences().getString("currentuser_username", null);
	}

	public void setCurrentUserName(String username) {
		// commit writes synchronously, so the new name is on disk before the next database open
		// reads it.
		getPreferences().edit().putString("currentuser_username", username).commit();
	}

	/** 退出环信登录 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMClient.getInstance().logout(unbindDeviceToken, callback);
	}

	public UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}

	public class UserProfileManager {

		/** 从服务器取当前用户的资料，存入本地 */
		public void asyncGetCurrentUserInfo() {
			final SharedPreferences sharedPreferences = getPreferences();
			RequestParams params = new RequestParams();
			// Missing login values are sent as empty strings rather than being left out of the
			// request.
			params.put("user_id", sharedPreferences.getString("userId", ""));
			params.put("token", sharedPreferences.getString("token", ""));
			params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
			ZApplication.getHttpClient().get("https://api.example/index.php?s=/User/User/get_user_info", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject json = new JSONObject(new String(responseBody));
						// Any other status leaves the stored profile untouched, including a
						// missing one, since optInt then gives 0.
						if (json.optInt("status") != 1) {
							return;
						}
						// The nickname goes into the static field for the running process and into
						// preferences so it is still there after a restart.
						ZApplication.currentUserNick = json.optString("user_nick_name");
						sharedPreferences.edit().putString("user_nick_name", ZApplication.currentUserNick)
								.putString("user_logo", json.optString("user_logo"))
								.putString("user_logo_thumb", json.optString("user_logo_thumb")).commit();
					} catch (JSONException e) {
						LLog.e("get_user_info", e.getMessage());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Failures are only logged; nothing is retried and the earlier stored values
					// stay in place.
					LLog.e("get_user_info", String.valueOf(error));
				}
			});
		}
	}
}
