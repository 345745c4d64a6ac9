/*
 * Lets the user change the name. findViews fills the field from the user_name intent extra and
 * attaches the listeners. Save posts the trimmed name with the session values from the lnUser
 * preferences. A reply with status 1 stores the name under user_name, sets FLASH_FLAG2 to 1 and
 * finishes, and any failure resets FLASH_FLAG2 to 0. Unlike the birthday and nickname screens,
 * this activity never writes FLASH_FLAG.
 */
package com.pririren.haimi.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pririren.haimi.Constant;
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

public class EidtNameActivity extends BaseActivity {

	private Button btnLeft;
	private Button btnRight;
	private TextView tvTitle;
	private EditText edtName;
	private SharedPreferences sharedPreferences;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private String name = "";

	@Override
	protected void onCreate(Bundle arg0) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(arg0);
		setContentView(R.layout.activity_edit_name);
		// findViews needs the layout that setContentView has just inflated.
		findViews();

	}

	private void findViews() {
		sharedPreferences = getSharedPreferences("lnUser", MODE_PRIVATE);
		// 从Intent中拿出姓名
		Intent intent = getIntent();
		if (intent != null) {
			// Replaces the empty default, and is null if the caller passed no user_name extra.
			name = intent.getStringExtra("user_name");
		}
		// 初始化
		btnLeft = (Button) findViewById(R.id.btn_back);
		btnLeft.setText("更改姓名");
		btnLeft.setVisibility(View.VISIBLE);
		btnRight = (Button) findViewById(R.id.btn_next);
		btnRight.setText("保存");
		btnRight.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.INVISIBLE);

		edtName = (EditText) findViewById(R.id.activity_edit_name_edt);
		// 设置姓名
		edtName.setText(name);
		setLinster();
	}

	private void setLinster() {
		// 返回按钮
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 右边保存按钮
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because the text is trimmed first, a name of only spaces is refused with a toast
				// instead of being posted.
				if (TextUtils.isEmpty(edtName.getText().toString().trim())) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "用户名修改不能为空!");
				} else {
					editInformation();
				}
			}

		});
	}

	protected void editInformation() {
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		// Session fields absent from preferences are sent as empty strings.
		params.put("user_name", edtName.getText().toString().trim());
		mClient.post("https://app.example/index.php?s=/user/user/post_user_update", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "网络连接异常!");
				// Only FLASH_FLAG2 is reset here, and FLASH_FLAG keeps whatever value it had.
				Constant.FLASH_FLAG2 ="0";
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				LLog.d("post_user_update_datas", result);
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					String msg = json.optString("msg");
					// optInt returns 0 for a missing status, so that reply skips the save and goes
					// straight to the toast.
					if (status == 1) {
						// Saved from the field's text as it reads when the reply arrives, and
						// committed synchronously before finish.
						sharedPreferences.edit().putString("user_name", edtName.getText().toString().trim()).commit();
						Constant.FLASH_FLAG2 ="1";
						finish();
					}
					// Also runs on success, after finish has been requested, and shows the
					// server's msg or an empty string.
					ToastUtils.ToastShortMessage(getApplicationContext(), msg);
				} catch (JSONException e) {
					e.printStackTrace();
					Constant.FLASH_FLAG2 ="0";
				}
			}

		});
	}

}
