/*
 * Fills an avatar ImageView and an optional name TextView for a chat username, checking three
 * sources in turn. The signed-in user's own logo and nickname come from the "lnUser" preferences.
 * Other users are looked up in the local contact table through UserDao. When a user is not there,
 * a server request fills the views in its callback and stores the result for later calls.
 * getUserInfo is separate and asks the EaseUI profile provider.
 */
package com.pririren.haimi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.model.LnContactsEntity;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.db.UserDao;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友信息管理
 * */
public class LnContactsEntityUtils {
	private static AsyncHttpClient mClient = ZApplication.getHttpClient();
	/**
	 * Read once, when the class is initialized.
	 */
	static EaseUI.LnContactsEntityProfileProvider userProvider = EaseUI.getInstance().getUserProfileProvider();
	private static SharedPreferences sharedPreferences;
	/**
	 * Returns null when no provider is registered; otherwise returns whatever the provider gives
	 * back.
	 */
	public static LnContactsEntity getUserInfo(String username){
		if(userProvider != null)
			return userProvider.getUser(username);
		
		return null;
	}
	
	public static void setUserAvatar(Context context, String username, ImageView imageView, TextView textView) {
		// The default logo appears first and stays until a lookup below replaces it.
		imageView.setImageResource(R.drawable.logo);
		SharedPreferences sharedPreferences = context.getSharedPreferences("lnUser", Context.MODE_PRIVATE);
		
		// Matches the user's own chat name. username must not be null, because equals is called on
		// it.
		if (username.equals(sharedPreferences.getString("user_emchat_name", ""))) {
			ZApplication.setImage(sharedPreferences.getString("user_logo_thumb", ""), imageView, true, null);
			if(textView != null){
				textView.setText(sharedPreferences.getString("user_nick_name", ""));
			}
		}else{
			UserDao userDao = new UserDao();
			LnContactsEntity user = userDao.findContact(username);
			if (user == null) {
				// The views are filled later, by the callback in getFriendDetails. This call
				// returns before they change.
				getFriendDetails(context, username, imageView, textView);
			}else {
				if (user.getUserLogo() != null) {
					LLog.d("图片路径",user.getUserLogo());
					ZApplication.setImage(user.getUserLogo(), imageView, true, null);
				} else {
					Glide.with(context).load(R.drawable.logo).into(imageView);
				}
				if(textView != null){
					// Name priority: alias, then nickname, then phone, with blank or
					// whitespace-only values skipped. If none of them is present, the text is
					// cleared.
					if (user.getFriendAlias() != null && user.getFriendAlias().trim().length() > 0) {
						textView.setText(user.getFriendAlias());
					}else if (user.getUserNickName() != null && user.getUserNickName().trim().length() > 0) {
						textView.setText(user.getUserNickName());
					}else if (user.getPhone() != null && user.getPhone().trim().length() > 0) {
						textView.setText(user.getPhone());
					}else{
						textView.setText("");
					}
				}
			}
			
		}
	}
	
	/**
	 * Returns the entity at once, before the request finishes, so its fields are still unset when
	 * it is returned. The same object is filled in later by onSuccess.
	 */
	private  static   LnContactsEntity getFriendDetails(final   Context appContext, final String username, final ImageView imageView, final TextView textView){
          sharedPreferences = appContext.getSharedPreferences("lnUser", Context.MODE_PRIVATE);
    	  final LnContactsEntity lnContactsEntity =new LnContactsEntity();
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		// uid is sent empty, so the lookup uses user_emchat_name.
		params.put("uid", "");
		params.put("user_emchat_name", username);
		mClient.get("https://api.example/index.php?s=/User/User/get_user_info",params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The bytes are decoded with the platform default charset.
				String response = new String(responseBody);
				LLog.d("返回数据DemoHelp", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.optInt("status");
				    	// The fields are filled whatever the status value is. A missing key
				    	// becomes an empty string, except user_sex, which defaults to "1".
				    	lnContactsEntity.setUserId(jsonObject.optString("user_id",""));
						lnContactsEntity.setName(jsonObject.optString("user_name", ""));
						lnContactsEntity.setPhone(jsonObject.optString("user_phone",""));
						lnContactsEntity.setUserNickName(jsonObject.optString("user_nick_name",""));
						lnContactsEntity.setUserLogo(jsonObject.optString("user_logo_thumb",""));
						lnContactsEntity.setUserBigLogo(jsonObject.optString("user_logo",""));
						lnContactsEntity.setUserSex(jsonObject.optString("user_sex", "1"));
						lnContactsEntity.setUserAddress(jsonObject.optString("user_address",""));
						lnContactsEntity.setUserSignature(jsonObject.optString("user_signature",""));
					    lnContactsEntity.setUserName(jsonObject.optString("user_emchat_name",""));
						// Marks the entity as added before it is saved.
						lnContactsEntity.setUserAddState("1");

					if (lnContactsEntity.getUserLogo() != null) {
						LLog.d("图片路径",lnContactsEntity.getUserLogo());
						ZApplication.setImage(lnContactsEntity.getUserLogo(), imageView, true, null);
					} else {
						Glide.with(appContext).load(R.drawable.logo).into(imageView);
					}
					if(textView != null){
						if (lnContactsEntity.getFriendAlias() != null && lnContactsEntity.getFriendAlias().trim().length() > 0) {
							textView.setText(lnContactsEntity.getFriendAlias());
						}else if (lnContactsEntity.getUserNickName() != null && lnContactsEntity.getUserNickName().trim().length() > 0) {
							textView.setText(lnContactsEntity.getUserNickName());
						}else if (lnContactsEntity.getPhone() != null && lnContactsEntity.getPhone().trim().length() > 0) {
							textView.setText(lnContactsEntity.getPhone());
						}else{
							// Unlike setUserAvatar, the last fallback shows the raw username
							// instead of clearing the text.
							textView.setText(username);
						}
				  }

				  // Only status 1 is saved to the contact table. A later setUserAvatar for the
				  // same username then finds it locally and sends no request.
				  if (status == 1) {
					  UserDao userDao = new UserDao();
					  userDao.saveContact(lnContactsEntity);
				  }

				} catch (JSONException e) {
					e.printStackTrace();
					// When the response is not valid JSON, the image keeps the default logo and
					// the name falls back to the username.
					if(textView != null){
						textView.setText(username);
					}
			    	}
				
			}
			
			
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// On a network failure only a toast is shown. The views keep the default logo set
				// earlier.
				ToastUtils.ToastShortMessage(appContext, "网络链接异常!");
				
			}
		});
		return lnContactsEntity;
	}
}
