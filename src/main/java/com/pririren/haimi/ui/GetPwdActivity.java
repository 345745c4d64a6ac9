/*
 * Resets a forgotten password by phone verification and then signs the user straight in. The code
 * button asks the server to text a code and starts a 60-second countdown on the button, while the
 * change button validates the form and calls changePwd. A successful reset chains four
 * asynchronous steps: changePwd, then Login (server login, with the profile stored in the "lnUser"
 * preferences), then getFriendList (contacts saved through UserDao), then login2 (chat-client
 * login, then MainActivity). These steps share currentUsername, currentPassword, sharedPreferences
 * and the progress dialog pd. The dialog is created in changePwd before Login runs and is
 * dismissed by whichever later step ends the chain.
 */
package com.pririren.haimi.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.model.LnContactsEntity;
import com.pririren.haimi.DemoHelper;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.db.UserDao;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.TimeCountUtil;
import com.pririren.haimi.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPwdActivity extends BaseActivity{
	/**
	 * One HTTP client obtained from ZApplication, used for every request on this screen.
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private Button btnLeft;
	private Button btnRight;
	private TextView tvTitle;
	private Button btnGetCode;
	private Button btnChange;
	private EditText newPwdEdt;
	private EditText newPwdEdt2;
	private EditText phoneEdt;
	private EditText codeEdt;
	
	/**
	 * Contacts parsed in getFriendList are appended here and then saved together in a single call.
	 */
	private List<LnContactsEntity> userList = new ArrayList<LnContactsEntity>();
	/**
	 * Set when the login progress dialog is shown and cleared when the user cancels it; login2's
	 * error path reports a failure only while this is still true.
	 */
	private boolean progressShow;
	private ProgressDialog pd = null;
	/**
	 * These first hold the phone number and new password for the server login, then Login
	 * overwrites them with the chat credentials derived from its response for login2.
	 */
	private String currentUsername;
	private String currentPassword;
	private SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_get_pwd);
		findViews();
	}
	private void findViews(){
		// Opened here before any listener is attached, because Login writes to these preferences
		// and getFriendList reads from them.
		sharedPreferences = getSharedPreferences("lnUser", MODE_PRIVATE);
		btnLeft = (Button)findViewById(R.id.btn_back);
		btnLeft.setText("找回密码");
		btnLeft.setVisibility(View.VISIBLE);
		btnRight = (Button)findViewById(R.id.btn_next);
		btnRight.setText("找回密码");
		btnRight.setVisibility(View.INVISIBLE);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.GONE);
		
		newPwdEdt = (EditText)findViewById(R.id.activitu_get_pwd_edt_newpwd);
		newPwdEdt2 = (EditText)findViewById(R.id.activitu_get_pwd_edt_newpwd2);
		phoneEdt = (EditText)findViewById(R.id.activitu_get_pwd_phone);
		codeEdt = (EditText)findViewById(R.id.activitu_get_pwd_edt_code);
		btnChange = (Button)findViewById(R.id.activity_get_pwd_btn_change);
		btnGetCode = (Button)findViewById(R.id.activitu_get_pwd_code);
		setLinster();
	}
	private void setLinster(){
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(phoneEdt.getText().toString().trim())) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "请输入验证手机号码");
				} else {
					// A total of 60000 ms with 1000 ms ticks gives a 60-second countdown shown on
					// btnGetCode; it is built on every click but started only when the server
					// accepts the request.
					final TimeCountUtil timeCountUtil = new TimeCountUtil( GetPwdActivity.this,60000L, 1000L, btnGetCode);
					RequestParams params = new RequestParams();
					params.put("user_phone", phoneEdt.getText().toString().trim());
					mClient.post("https://app.example/index.php?s=/User/Public/post_sent_message_forgot_password",params, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode,
								org.apache.http.Header[] headers,
								byte[] responseBody, Throwable error) {
							ToastUtils.ToastShortMessage(getApplicationContext(), "网络链接异常!");
						}
						@Override
						public void onSuccess(int statusCode,
								org.apache.http.Header[] headers,
								byte[] responseBody) {
							String result = new String(responseBody);
							LLog.d("post_sent_message_forgot_passwordr_datas", result);
							try {
								JSONObject response = new JSONObject(result);
								int status = response.optInt("status");
								// Only status 1 starts the countdown, so a rejected request leaves
								// the button usable; the server's msg is shown in both cases.
								if (status == 1) {
									timeCountUtil.start();
								}
								String msg = response.optString("msg");
								ToastUtils.ToastShortMessage(getApplicationContext(), msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
		btnChange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, each with its own toast;
				// all values are trimmed, so whitespace-only input counts as empty and the two
				// passwords are compared after trimming.
				if (TextUtils.isEmpty(phoneEdt.getText().toString().trim())) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "手机号输入不能为空!");
				}else if (TextUtils.isEmpty(codeEdt.getText().toString().trim())) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "验证码不能为空!");
				}else if (TextUtils.isEmpty(newPwdEdt.getText().toString().trim())) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "新密码不能为空!");
				}else if (TextUtils.isEmpty(newPwdEdt2.getText().toString().trim())) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "确认密码不能为空!");
				}else if (!newPwdEdt.getText().toString().trim().equals(newPwdEdt2.getText().toString().trim())) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "两次密码输入不一致!");
				}else {
					changePwd();
				}
			}
		});
		
	}
	/**
	 * Sends the phone, code and both passwords to the reset endpoint. On any status other than 1
	 * it only shows the server message. Otherwise it keeps the phone number and new password as
	 * login credentials, records the user name with DemoHelper, opens the progress dialog and
	 * calls Login.
	 */
	protected void changePwd() {
		RequestParams params = new RequestParams();
		params.put("user_phone", phoneEdt.getText().toString().trim());
		params.put("verification_code", codeEdt.getText().toString().trim());
		params.put("user_password", newPwdEdt.getText().toString().trim());
		params.put("user_repassword", newPwdEdt2.getText().toString().trim());
		mClient.post("https://app.example/index.php?s=/User/Public/post_reset_password",params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "网络链接异常!");
			}
			@Override
			public void onSuccess(int statusCode,
					org.apache.http.Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LLog.d("post_reset_password_datas", result);
				try {
					JSONObject response = new JSONObject(result);
					int status = response.optInt("status");
					String msg = response.optString("msg");
					if (status != 1) {
						ToastUtils.ToastShortMessage(getApplicationContext(), msg);
						return;
					}
					currentUsername = phoneEdt.getText().toString().trim();
					currentPassword = newPwdEdt.getText().toString().trim();
					DemoHelper.getInstance().setCurrentUserName(currentUsername);
					progressShow = true;
					// The dialog must exist before Login is called, because Login, getFriendList,
					// myHandler and login2 all dismiss it.
					pd = new ProgressDialog(GetPwdActivity.this);
					pd.setCanceledOnTouchOutside(false);
					pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface arg0) {
							Log.d("dd", "EMClient.getInstance().onCancel");
							// Cancelling only clears the flag; requests that have already started
							// keep running.
							progressShow = false;
						}
					});
					pd.setMessage(getString(R.string.Is_landing));
					pd.show();
					Login();
					// Login is asynchronous, so the reset message appears while the login request
					// is still in flight.
					ToastUtils.ToastShortMessage(getApplicationContext(), msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Logs in with the phone number and new password, sending empty location and push-channel
	 * fields and "0" for user_lastlogin_phone. On status 1 it stores the profile and chat
	 * credentials and calls getFriendList. Every parsed response posts its status and msg to
	 * myHandler.
	 */
	protected void Login() {
		RequestParams params = new RequestParams();
		params.put("user_phone", currentUsername);
		params.put("user_password", currentPassword);
		params.put("user_longtitude", "");
		params.put("user_latitude", "");
		params.put("user_push_channel_id", "");
		params.put("user_lastlogin_phone", "0");
		mClient.post("https://app.example/index.php?s=/User/Public/post_login",params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network failure ends the chain here, so the dialog is closed before the toast.
				pd.dismiss();
				ToastUtils.ToastShortMessage(getApplicationContext(), "网络链接异常!");
			}
			@Override
			public void onSuccess(int statusCode,
					org.apache.http.Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LLog.d("login_datas", result);
				try {
					JSONObject response = new JSONObject(result);
					int status = response.optInt("status");
					String msg = response.optString("msg");
					Message message = Message.obtain();
					if (status == 1) {
						
						SharedPreferences.Editor editor = sharedPreferences.edit();
						// The chat name has its last character dropped and is then trimmed, so
						// "abc1" becomes "abc"; when the field is absent, the " " default becomes
						// an empty string.
						currentUsername = response.optString("user_emchat_name", " ");
						currentUsername = currentUsername.substring(0, currentUsername.length() - 1).trim();
						currentPassword = response.optString("user_emchat_password");
						// The chat password has its first character dropped and is then trimmed,
						// so "xpass" becomes "pass".
						currentPassword = currentPassword.substring(1, currentPassword.length()).trim();
						editor.putString("currentUsername", currentUsername);
						editor.putString("currentPassword", currentPassword);
						editor.putString("token", response.optString("token"));
						editor.putString("identifier", response.optString("user_login_identifier"));
						editor.putString("user_id", response.optString("user_id"));
						editor.putString("userId", response.optString("user_id"));
						editor.putString("user_self_recommend_code", response.optString("user_self_recommend_code"));
						editor.putString("status", response.optString("status"));
						editor.putString("user_name", response.optString("user_name"));
						editor.putString("user_phone", response.optString("user_phone"));
						editor.putString("user_type", response.optString("user_type"));
						editor.putString("user_nick_name", response.optString("user_nick_name"));
						editor.putString("user_lastlogin_time", response.optString("user_lastlogin_time"));
						// Stores the shortened chat name rather than the raw response field.
						editor.putString("user_emchat_name", currentUsername);
						editor.putString("user_logo", response.optString("user_logo"));
						editor.putString("user_logo_thumb", response.optString("user_logo_thumb"));
						editor.putString("user_logo_480_480", response.optString("user_logo"));
						editor.putString("user_sex", response.optString("user_sex"));
						editor.putString("user_address", response.optString("user_address"));
						editor.putString("user_signature", response.optString("user_signature"));
						editor.putString("user_cover", response.optString("user_cover"));
						editor.putString("user_qr_code", response.optString("user_qr_code"));
						editor.putString("user_push_channel_id", response.optString("user_push_channel_id"));
						editor.putString("user_self_recommend_code", response.optString("user_self_recommend_code"));
						editor.putString("user_push_channel_id", response.optString("user_push_channel_id"));
						editor.putString("status", response.optString("status"));
						editor.putString("phone", response.optString("user_phone"));
						editor.putString("user_score", response.optString("user_score"));
						// commit writes synchronously, so the userId, token and identifier that
						// getFriendList reads are already stored when it is called on the next
						// line.
						editor.commit();
						getFriendList();
					}
					//成功为1，失败为0
					message.obj = msg;
					// The status becomes message.what. A status of 0 makes myHandler close the
					// dialog and show msg, while 1 is ignored there because getFriendList carries
					// the flow on; any other value is ignored as well.
					message.what = status;
					myHandler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	/**
	 * Fetches the friend list using the stored user id, token and login identifier and an empty
	 * friend_begin_time. A parsed response leads to login2 whatever its status; only a network
	 * failure or unparsable JSON stops the chain.
	 */
	private void getFriendList() {
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));    
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		params.put("friend_begin_time", "");
		mClient.post("https://app.example/index.php?s=/User/User/get_user_friend_list",params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, byte[] responseBody,
					Throwable error) {
				pd.dismiss();
				ToastUtils.ToastShortMessage(GetPwdActivity.this, "网络链接异常!");
			}
			
			@Override
			public void onSuccess(int statusCode,
					org.apache.http.Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				LLog.d("返回数据", result);
				try {
					JSONObject response = new JSONObject(result);
					int status = response.optInt("status");
					String msg = response.optString("msg");
					if (status == 1) {
						JSONArray contactsArrary = response.optJSONArray("contacts");
						UserDao userDao = new UserDao();
						// A missing contacts array saves nothing but still continues to login2.
						if (contactsArrary != null) {
							for (int i = 0; i < contactsArrary.length(); i++) {
								JSONObject userJson = contactsArrary.optJSONObject(i);
								LnContactsEntity lnContactsEntity = new LnContactsEntity();
								lnContactsEntity.setUserId(userJson.optString("user_id"));
								lnContactsEntity.setUserName(userJson.optString("user_emchat_name"));
								lnContactsEntity.setName(userJson.optString("user_name"));
								lnContactsEntity.setUserLogo(userJson.optString("user_logo"));
								lnContactsEntity.setUserNickName(userJson.optString("user_nick_name"));
								lnContactsEntity.setFriendAlias(userJson.optString("friend_alias"));
								// optString never returns null, so only the length check decides:
								// a cover of 4 characters or fewer is not set on the entity.
								if (userJson.optString("user_cover") != null && userJson.optString("user_cover").length() > 4) {
									lnContactsEntity.setCover(userJson.optString("user_cover"));
								}
								// Every imported contact is marked with add state "0".
								lnContactsEntity.setUserAddState("0");
								userList.add(lnContactsEntity);
							}
							userDao.saveContactList(userList);
						}
					} else {
						LLog.d("返回数据", msg);
					}
					// This is reached on status 1 and on any other status, so a failed friend-list
					// call still proceeds to the chat login.
					login2();

				} catch (JSONException e) {
					// On unparsable JSON the raw result is logged and the chain stops here without
					// calling login2.
					e.printStackTrace();
					LLog.d("返回数据", result);
				}
			}
		});
		
	}
	/**
	 * 开始登陆
	 */
	private void login2(){
		LLog.d("登录", currentUsername);
		// Signs in to the chat client with the credentials Login derived. On success it closes the
		// dialog, loads local groups and conversations, sets the nickname from
		// ZApplication.currentUserNick, requests the user's profile, opens MainActivity and
		// finishes this screen.
		EMClient.getInstance().login(currentUsername,currentPassword, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The finishing check avoids touching the dialog of a screen that is closing, and
				// isShowing covers a dialog the user already cancelled.
				if (!GetPwdActivity.this.isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
				// ** manually load all local groups and conversation
				Log.d("dd", "login: onSuccess");
				LLog.d("登录", "3");
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();
				LLog.d("登录", "4");
				// update current user's display name
				boolean updatenick = EMClient.getInstance().updateCurrentUserNick(ZApplication.currentUserNick
			            .trim());
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
				DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
				Intent intent = new Intent(GetPwdActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
			
			@Override
			public void onProgress(int progress, String status) {
				Log.d("dd", "login: onProgress");
			}
			
			@Override
			public void onError(final int code, final String message) {
				Log.d("dd", "login: onError: " + code);
				// If the user cancelled the dialog, the failure is dropped without a message.
				if (!progressShow) 
					return;
				// The dialog and toast are driven from the UI thread through runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						Toast.makeText(getApplicationContext(),
									getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	 	/**
	 	 * Receives Login's outcome on the main thread. Only status 0 is handled, by closing the
	 	 * dialog and showing the server's message.
	 	 */
	 	Handler myHandler = new Handler(){
	 		@Override
	 		public void handleMessage(android.os.Message msg) {
	 			String result = (String) msg.obj;
	 			int status = msg.what;
	 			switch (status) {
				case 0:
					pd.dismiss();
					ToastUtils.ToastShortMessage(getApplicationContext(), result);
					break;
				}
	 			
	 		};
	 	};

}
