/*
 * Lets the logged-in user set a new password by entering it twice and posting it to the
 * user-update endpoint. findViews reuses the header's back button as a labelled back and its next
 * button as save, then wires both. The save click validates locally and calls editInformation.
 * That call sends the stored user id, token and login identifier from the "lnUser" preferences
 * along with both entries. The screen closes only when the server replies with status 1.
 */
package com.pririren.haimi.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 修改密码
 */
public class ChangePwdActivity extends BaseActivity {
	private Button btnLeft, btnRight;
	private TextView tvTitle;
	private SharedPreferences sharedPreferences;

	private EditText edtPwd;
	private EditText edtPwd2;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		findViews();
	}

	private void findViews() {
		sharedPreferences = getSharedPreferences("lnUser", MODE_PRIVATE);

		btnLeft = (Button) findViewById(R.id.btn_back);
		btnLeft.setText("修改密码");
		btnLeft.setVisibility(View.VISIBLE);

		btnRight = (Button) findViewById(R.id.btn_next);
		btnRight.setText("保存");
		btnRight.setVisibility(View.VISIBLE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.INVISIBLE);

		edtPwd = (EditText) findViewById(R.id.activity_change_pwd_edt_newpwd);
		edtPwd2 = (EditText) findViewById(R.id.activity_change_pwd_edt_newpwd2);

		// Listeners are attached only after every view above is found, since the save handler
		// reads both fields.
		setLinster();
	}

	private void setLinster() {
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both entries are trimmed before checking, so spaces-only input counts as empty
				// and surrounding spaces never cause a mismatch.
				String pwd = edtPwd.getText().toString().trim();
				String pwd2 = edtPwd2.getText().toString().trim();
				if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwd2)) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "密码不能为空!");
				} else if (!pwd.equals(pwd2)) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "两次输入的密码不一致!");
				} else {
					editInformation();
				}
			}
		});
	}

	protected void editInformation() {
		RequestParams params = new RequestParams();
		// Missing preference values are sent as empty strings.
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		// Sends the same trimmed values that were validated.
		params.put("user_password", edtPwd.getText().toString().trim());
		params.put("user_repassword", edtPwd2.getText().toString().trim());

		mClient.post("https://app.example/index.php?s=/user/user/post_user_update", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Decodes the body with the platform default charset.
						String result = new String(responseBody);
						LLog.d("post_user_update_datas", result);
						try {
							JSONObject response = new JSONObject(result);
							// optInt yields 0 when status is missing or not numeric, so the screen
							// stays open. optString yields an empty string when msg is missing,
							// and the msg is toasted either way.
							int status = response.optInt("status");
							String msg = response.optString("msg");
							if (status == 1) {
								// finish runs before the toast, but the toast uses the application
								// context, so it still shows after the activity closes.
								finish();
							}
							ToastUtils.ToastShortMessage(getApplicationContext(), msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Network errors and non-2xx responses both land here.
						ToastUtils.ToastShortMessage(getApplicationContext(), "网络连接异常!");
					}
				});
	}

}
