/*
 * Collects a phone number and a password typed twice, checks them locally, and posts them to the
 * register endpoint. findViews sets up the title bar, then setLinster wires the back and register
 * buttons. The click handler runs the checks in order and calls register only when all of them
 * pass. The server reply carries a status and a message: the message is shown, and status 1 ends
 * the screen with RESULT_OK so the caller can react.
 */
package com.pririren.haimi.ui;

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
 * 功能: 注册
 */
public class RegisterActivity extends BaseActivity {
	private Button btnLeft, btnRight;
	private TextView tvTitle;
	private EditText edtPhone;
	private EditText edtPwd;
	private EditText edtPwd2;
	private Button btnRegister;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findViews();
	}

	private void findViews() {
		btnLeft = (Button) findViewById(R.id.btn_back);
		btnLeft.setText("注册");
		btnLeft.setVisibility(View.VISIBLE);

		btnRight = (Button) findViewById(R.id.btn_next);
		btnRight.setVisibility(View.INVISIBLE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.GONE);

		edtPhone = (EditText) findViewById(R.id.activity_register_edt_phone);
		edtPwd = (EditText) findViewById(R.id.activity_register_edt_pwd);
		edtPwd2 = (EditText) findViewById(R.id.activity_register_edt_pwd2);
		btnRegister = (Button) findViewById(R.id.activity_register_btn);

		setLinster();
	}

	private void setLinster() {
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inputs are trimmed first, so a field holding only spaces counts as empty and
				// surrounding spaces never reach the server.
				String phone = edtPhone.getText().toString().trim();
				String pwd = edtPwd.getText().toString().trim();
				String pwd2 = edtPwd2.getText().toString().trim();
				// Only the first failing check is shown, in this order: empty phone, then either
				// password empty, then a mismatch. For example, "abc" and "abd" give the mismatch
				// toast.
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "手机号不能为空!");
				} else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwd2)) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "密码不能为空!");
				} else if (!pwd.equals(pwd2)) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "两次输入的密码不一致!");
				} else {
					register(phone, pwd, pwd2);
				}
			}
		});
	}

	private void register(String phone, String pwd, String pwd2) {
		RequestParams params = new RequestParams();
		params.put("user_phone", phone);
		params.put("user_password", pwd);
		// The confirmation is sent along with the password, even though the two were already
		// checked to be equal.
		params.put("user_repassword", pwd2);

		mClient.post("https://api.example/index.php?s=/User/Public/post_register", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The body is decoded with the platform default charset.
						String result = new String(responseBody);
						LLog.d("post_register", result);
						try {
							JSONObject response = new JSONObject(result);
							// optInt and optString give 0 and an empty string for missing fields.
							// A reply without status therefore counts as failure, and an empty msg
							// shows no toast because ToastUtils skips empty messages.
							int status = response.optInt("status");
							String msg = response.optString("msg");
							ToastUtils.ToastShortMessage(getApplicationContext(), msg);
							if (status == 1) {
								setResult(RESULT_OK);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtils.ToastShortMessage(getApplicationContext(), "网络连接异常!");
					}
				});
	}

}
