/*
 * Signs a user in through two steps: a phone-and-password post to the app's server, then a login
 * to the chat SDK with the chat credentials that the server returns. A tap on the login button
 * checks the input, shows a progress dialog and calls Login. On status 1 the profile is written to
 * the "lnUser" preferences, and getFriendList saves the contacts through UserDao. login2 then logs
 * into EMClient and opens MainActivity. The fields currentUsername, currentPassword, pd and
 * progressShow are shared along this chain, so each step relies on the one before having set them.
 */
package com.pririren.haimi.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.model.LnContactsEntity;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.pririren.haimi.Constant;
import com.pririren.haimi.DemoHelper;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.db.DemoDBManager;
import com.pririren.haimi.db.UserDao;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

	/**
	 * Root layout; a tap on it hides the soft keyboard, and closeKeyboard uses its window token.
	 */
	private RelativeLayout mRoot;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private Button btnLogin;
	private TextView tvRegister;
	private TextView tvGetPwd;
	private ImageView qqLoginImg;
	private ImageView sinaLoginImg;

	/**
	 * Holds the typed phone number until Login succeeds, then is replaced by the chat user name
	 * that login2 passes to EMClient.
	 */
	private String  currentUsername;
	/**
	 * Holds the typed password until Login succeeds, then is replaced by the chat password used by
	 * login2.
	 */
	private String currentPassword;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	/**
	 * The "lnUser" preferences, opened in onCreate; Login writes the profile and session here, and
	 * getFriendList reads userId, token and identifier back.
	 */
	private SharedPreferences sharedPreferences;
	
	private boolean autoLogin = false;

	/**
	 * Cleared when the user cancels the progress dialog; login2's onError then returns without
	 * showing a toast.
	 */
	private boolean progressShow;
	private ProgressDialog pd = null;

	/**
	 * Filled by getFriendList from the contacts array and handed whole to UserDao.saveContactList.
	 */
	private List<LnContactsEntity> userList = new ArrayList<LnContactsEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExitApplication.getInstance().addActivity(this);
		sharedPreferences= getSharedPreferences("lnUser", MODE_PRIVATE);
		setContentView(R.layout.em_activity_login);
		findViews();
	}

	private void findViews() {
		mRoot = (RelativeLayout) findViewById(R.id.root);
		mRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeKeyboard();
			}
		});
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		btnLogin = (Button) findViewById(R.id.em_activity_login_submit);
		tvGetPwd = (TextView) findViewById(R.id.em_activity_login_get_pwd);
		tvRegister = (TextView) findViewById(R.id.em_activity_login_register);
		qqLoginImg = (ImageView) findViewById(R.id.login_qq);
		sinaLoginImg = (ImageView) findViewById(R.id.login_weibo);
		usernameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit of the user name wipes the password field, so a typed password never
				// stays paired with a different account name.
				passwordEditText.setText(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Fills in the name of the last user known to DemoHelper; the watcher above also clears
		// the password when this happens.
		if (DemoHelper.getInstance().getCurrentUsernName() != null) {
			usernameEditText.setText(DemoHelper.getInstance().getCurrentUsernName());
		}
		setLinster();

	}

	/**
	 * 设置监听响应信息
	 */
	private void setLinster() {
		// 点击微博登录按钮
		sinaLoginImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(),
						RegisterActivity.class),0);
			}
		});


		tvGetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
					GetPwdActivity.class));
			}
		});

		// 点击登录
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked first, so no dialog is shown and no request is sent while
				// offline.
				if (!EaseCommonUtils.isNetWorkConnected(getApplicationContext())) {
					Toast.makeText(getApplicationContext(),
							R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
					return;
				}
				// Both values are trimmed, so input made only of spaces counts as empty and is
				// rejected below.
				currentUsername = usernameEditText.getText().toString()
						.trim();
				currentPassword = passwordEditText.getText().toString()
						.trim();

				if (TextUtils.isEmpty(currentUsername)) {
					Toast.makeText(getApplicationContext(), R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(currentPassword)) {
					Toast.makeText(getApplicationContext(), R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
					return;
				}

				LLog.d("登录", "1.5");
				// The name is recorded and the database closed before any request is sent, so this
				// happens even if the login later fails.
				DemoHelper.getInstance().setCurrentUserName(currentUsername);
				DemoDBManager.getInstance().closeDB();
				LLog.d("登录", "2");
				progressShow = true;
				pd = new ProgressDialog(LoginActivity.this);
				pd.setCanceledOnTouchOutside(false);
				// The dialog can be cancelled with Back but not by an outside touch; cancelling
				// only flips progressShow, so any request already sent keeps going.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						Log.d(TAG, "EMClient.getInstance().onCancel");
						progressShow = false;
					}
				});
				pd.setMessage(getString(R.string.Is_landing));
				pd.show();

				// Starts the request chain; everything after this runs in HTTP and SDK callbacks.
				Login();




			}
		});


	}

	/**
	 * Posts the phone number and password with blank coordinates, the push registration ID and a
	 * last-login phone flag of "0". A network failure dismisses the dialog and shows a toast. A
	 * reply with status 1 stores the profile and moves on to getFriendList. Every reply that
	 * parses is also sent to myHandler with its status and message.
	 */
	protected void Login() {
		RequestParams params = new RequestParams();
		params.put("user_phone", currentUsername);
		params.put("user_password", currentPassword);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Saved as oldPwd before the server answers, so it is kept even when the login is
		// rejected.
		editor.putString("oldPwd", passwordEditText.getText().toString().trim());
		editor.commit();

		params.put("user_longtitude", "");
		params.put("user_latitude", "");
		LLog.d("登录", Constant.RegistrationID);
		params.put("user_push_channel_id", Constant.RegistrationID);
		params.put("user_lastlogin_phone", "0");

		mClient.post("https://api.example/index.php?s=/User/Public/post_login", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] body,
										  Throwable arg3) {
						pd.dismiss();
						ToastUtils.ToastShortMessage(
								getApplicationContext(),
								"网络链接异常!");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] body) {
						String result = new String(body);
						LLog.d("login_datas", result);
						try {
							JSONObject response = new JSONObject(result);
							int status = response.optInt("status");
							String msg = response.optString("msg");


							Message message = Message.obtain();

							if (status == 1) {
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("currentUsername", currentUsername);
								// The typed credentials are staged here before both fields are
								// overwritten below with the chat credentials.
								editor.putString("currentPassword", currentPassword);

								currentUsername = response.optString("user_emchat_name", " ");
								// The chat name loses its last character and the chat password
								// loses its first, and each is then trimmed. For example "abc12x"
								// becomes "abc12" and "xpw99" becomes "pw99". A missing name
								// defaults to a single space, which ends up empty.
								currentUsername = currentUsername.substring(0, currentUsername.length() - 1).trim();
								currentPassword = response.optString("user_emchat_password");
								currentPassword = currentPassword.substring(1, currentPassword.length()).trim();

								editor.putString("token", response.optString("token"));
								editor.putString("identifier", response.optString("user_login_identifier"));
								editor.putString("user_id", response.optString("user_id"));
								// The id is stored under both user_id and userId; getFriendList
								// reads userId.
								editor.putString("userId", response.optString("user_id"));

								editor.putString("user_self_recommend_code", response.optString("user_self_recommend_code"));
								editor.putString("status", response.optString("status"));
								editor.putString("user_name", response.optString("user_name"));

								// Android's optString returns the text "null" for a JSON null, so
								// that case is stored as an empty string.
								if (response.optString("user_birthday").contains("null") || response.optString("user_birthday") == null) {
									editor.putString("user_birthday", "");
								} else {
									editor.putString("user_birthday", response.optString("user_birthday"));
								}
								editor.putString("user_phone", response.optString("user_phone"));
								editor.putString("user_type", response.optString("user_type"));
								editor.putString("user_nick_name", response.optString("user_nick_name"));
								editor.putString("user_lastlogin_time", response.optString("user_lastlogin_time"));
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

								// commit writes synchronously, so the userId, token and identifier
								// that getFriendList reads next are already present.
								editor.commit();
								getFriendList();
							}

							// Sent for every status that parses; myHandler acts only on 0, and
							// status 1 goes on through getFriendList instead.
							message.obj = msg;
							message.what = status;


							myHandler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (autoLogin) {
		}
	}
	/**
	 * 通讯录数据处理
	 */

	private void getFriendList() {

		// Requests the whole friend list, with an empty friend_begin_time, using the session
		// stored by Login. With status 1 each contact becomes a LnContactsEntity with add state
		// "0", and the list is saved to UserDao; a missing contacts array skips the saving. Any
		// other status is only logged, and login2 still runs in all these cases. Only a JSON parse
		// error stops the chain.
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		params.put("friend_begin_time","");
		mClient.post("https://api.example/index.php?s=/User/User/get_user_friend_list", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] body, Throwable arg3) {
						pd.dismiss();
						ToastUtils.ToastShortMessage(LoginActivity.this, "网络链接异常!");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] body) {

						String result = new String(body);
						LLog.d("返回数据", result);
						try {
							JSONObject response = new JSONObject(result);
							int status = response.optInt("status");
							String msg = response.optString("msg");

							if (status == 1) {
								JSONArray contactsArrary = response.optJSONArray("contacts");
								UserDao dao = new UserDao();
								if (contactsArrary == null) {
									login2();
									return;
								}
								for (int i = 0; i < contactsArrary.length(); i++) {

									JSONObject userJson = contactsArrary.optJSONObject(i);

									LnContactsEntity user = new LnContactsEntity();
									user.setUserId(userJson.optString("user_id"));
									user.setUserName(userJson.optString("user_emchat_name"));
									user.setName(userJson.optString("user_name"));
									user.setUserLogo(userJson.optString("user_logo_thumb"));
									user.setUserNickName(userJson.optString("user_nick_name"));
									user.setFriendAlias(userJson.optString("friend_alias"));
									// optString yields an empty string for a missing key, so only
									// covers longer than four characters are stored.
									if (userJson.optString("user_cover") != null && userJson
											.optString("user_cover").length() > 4) {
										user.setCover(userJson
												.optString("user_cover"));
									}
									user.setUserAddState("0");

									userList.add(user);
								}
								dao.saveContactList(userList);
							}
							else {
								LLog.d("返回数据", msg);
							}
							login2();
						} catch (JSONException e) {
							e.printStackTrace();
							LLog.d("返回数据", result);
						}
					}
				});
	}

	/**
	 * 通讯录返回成功，进行登录
	 */
	private void login2() {

		// Uses the chat credentials taken from the Login reply, not what the user typed. On
		// success it loads local groups and conversations and sends ZApplication.currentUserNick
		// to the SDK. It then fetches the profile in the background and replaces this screen with
		// MainActivity.
		LLog.d("登录", currentUsername);
		// 调用sdk登陆方法登陆聊天服务器
		EMClient.getInstance().login(currentUsername, currentPassword , new EMCallBack() {
			@Override
			public void onSuccess() {
				// Guarded so that a finishing activity or an already dismissed dialog is not
				// touched.
				if (!LoginActivity.this.isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}

				Log.d(TAG, "login: onSuccess");
				LLog.d("登录", "3");

				// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();
				LLog.d("登录", "4");

				//更新环信当前用户昵称
				boolean updatenick = EMClient.getInstance().updateCurrentUserNick(ZApplication.currentUserNick.trim());
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
				// 获取当前用户info信息数据
				DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();

				// 进入主页面
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onProgress(int progress, String status) {
				Log.d(TAG, "login: onProgress");
			}

			@Override
			public void onError(final int code, final String message) {
				Log.d(TAG, "login: onError: " + code);
				// If the user cancelled the dialog, the failure is not shown.
				if (!progressShow) {
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});



	}

	/**
	 * 隐藏软键盘
	 */
	private void closeKeyboard() {
		// Hides the keyboard using the root view's window token, so it works whichever field has
		// focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mRoot.getWindowToken(), 0);
	}


	/**
	 * Status 0 dismisses the dialog and shows the server's message. Status 1 needs nothing here
	 * because the success path goes on in the HTTP callbacks. Any other status is ignored.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			int status = msg.what;

			switch (status) {
				case 0:
					pd.dismiss();
					ToastUtils.ToastShortMessage(getApplicationContext(), result);

					break;

				case 1:
					break;
			}
		}

	};

}
