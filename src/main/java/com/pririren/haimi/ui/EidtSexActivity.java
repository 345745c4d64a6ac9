/*
 * Lets the user pick one of the three sex codes 0, 1 or 2 and save it. findViews maps the user_sex
 * intent extra onto sexFlag and shows the check image of the matching row. The three row layouts
 * then act as a radio group: each click shows one image, hides the other two and sets sexFlag.
 * Save posts sexFlag with the session values from the lnUser preferences. A reply with status 1
 * stores the code under user_sex, sets FLASH_FLAG2 to 1 and finishes, and failures set FLASH_FLAG2
 * back to 0.
 */
package com.pririren.haimi.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class EidtSexActivity extends BaseActivity {

	private Button btnLeft;
	private Button btnRight;
	// title
	private TextView tvTitle;
	private LinearLayout maleRadioButton, femaleRadioButton, secretRadioButton;
	// 性别图标区域
	private ImageView maleImg, femaleImg, secretImg;
	// 用于返回给服务器的字符串 (0为保密 1男2女)
	private String sexFlag = "0";
	
	// 通信
	private SharedPreferences sharedPreferences;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	/**
	 * Set from the user_sex extra in findViews and read only there.
	 */
	private String sex = null;
	
	@Override
	protected void onCreate(Bundle arg0) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(arg0);
		setContentView(R.layout.activity_edit_sex);
		findViews();
	}

	private void findViews() {
		sharedPreferences = getSharedPreferences("lnUser", MODE_PRIVATE);
		// 从Intent获取出性别
		Intent intent = getIntent();
		if (intent != null) {
			sex = intent.getStringExtra("user_sex");
		}
		// 初始化
		btnLeft = (Button) findViewById(R.id.btn_back);
		btnLeft.setText("更改性别");
		btnLeft.setVisibility(View.VISIBLE);
		btnRight = (Button) findViewById(R.id.btn_next);
		btnRight.setText("保存");
		btnRight.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.INVISIBLE);

		maleRadioButton = (LinearLayout) findViewById(R.id.man);
		femaleRadioButton = (LinearLayout) findViewById(R.id.woman);
		secretRadioButton = (LinearLayout) findViewById(R.id.renyao);

		maleImg = (ImageView) findViewById(R.id.check);
		femaleImg = (ImageView) findViewById(R.id.check1);
		secretImg = (ImageView) findViewById(R.id.check2);

		// 设置初始性别

		if (sex.equals("0") || sex == "0") {
			sexFlag = "0";
			maleImg.setVisibility(View.GONE);
			femaleImg.setVisibility(View.GONE);
			secretImg.setVisibility(View.VISIBLE);
		} else if(sex.equals("1") || sex == "1"){
			sexFlag = "1";
			maleImg.setVisibility(View.VISIBLE);
			femaleImg.setVisibility(View.GONE);
			secretImg.setVisibility(View.GONE);
		}else if(sex.equals("2") || sex == "2"){
			maleImg.setVisibility(View.GONE);
			femaleImg.setVisibility(View.VISIBLE);
			secretImg.setVisibility(View.GONE);
			sexFlag = "2";
		}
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
				// No validation step is needed because sexFlag always holds a code, so saving with
				// no row tapped resends the initial value.
				editInformation();
			}
		});
		// Each row listener makes its own image the only visible one, which keeps the checkmarks
		// and sexFlag in step. For example, tapping femaleRadioButton shows femaleImg and sets
		// sexFlag to 2.
		maleRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				maleImg.setVisibility(View.VISIBLE);
				femaleImg.setVisibility(View.GONE);
				secretImg.setVisibility(View.GONE);
				sexFlag = "1";
			}
		});
		femaleRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				maleImg.setVisibility(View.GONE);
				femaleImg.setVisibility(View.VISIBLE);
				secretImg.setVisibility(View.GONE);
				sexFlag = "2";
			}
		});
		secretRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				maleImg.setVisibility(View.GONE);
				femaleImg.setVisibility(View.GONE);
				secretImg.setVisibility(View.VISIBLE);
				sexFlag = "0";
			}
		});
	}
	
	protected void editInformation() {
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		// Sent as the code string, the same value that is written to preferences on success.
		params.put("user_sex", sexFlag);
		mClient.post("https://app.example/index.php?s=/user/user/post_user_update", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "网络连接异常!");
				// This activity touches only FLASH_FLAG2 and leaves FLASH_FLAG as it was.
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
					// A status that is absent or not 1 leaves preferences and FLASH_FLAG2
					// unchanged and only shows msg.
					if (status == 1) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						// sexFlag is read when the reply arrives, so a row tapped while the
						// request was in flight is what gets stored.
						editor.putString("user_sex", sexFlag).commit();
						Constant.FLASH_FLAG2 ="1";
						finish();
					}
					ToastUtils.ToastShortMessage(getApplicationContext(), msg);
				} catch (JSONException e) {
					// Malformed JSON is logged without a toast, and FLASH_FLAG2 is reset to 0.
					e.printStackTrace();
					Constant.FLASH_FLAG2 ="0";
				}
			}

		});
	}
}
