/*
 * Collects a feedback title and body and posts them, with the stored user credentials and a client
 * string, to the feedback endpoint. The commit button checks only the body. It then starts the
 * request and shows a progress dialog that an outside touch cannot dismiss. Every response branch
 * dismisses that dialog. On status 1 the handler waits one second and closes the screen; any other
 * status only dismisses the dialog. The server's msg is toasted when the body parses as JSON.
 */
package com.pririren.haimi.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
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

public class FeedBackActivity extends BaseActivity {
	private Button btnLeft, btnRight,commitBtn;
	private TextView tvTitle;
	private SharedPreferences sharedPreferences;
	private EditText feedbackTitleEdt,feedbackContentEdt;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	/**
	 * Assigned in the commit listener right after postFeedBack is called; each response branch
	 * below calls dismiss on it.
	 */
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		findViews();
	}
	private void findViews() {
		// Holds userId, token and identifier, which postFeedBack reads; a missing key is sent as
		// an empty string.
		sharedPreferences = getSharedPreferences("lnUser", MODE_PRIVATE);
		
		btnLeft = (Button) findViewById(R.id.btn_back);
		btnLeft.setText("意见反馈");
		btnLeft.setVisibility(View.VISIBLE);

		btnRight = (Button) findViewById(R.id.btn_next);
		btnRight.setText("意见反馈");
		// The right header button is hidden, so submission goes only through commitBtn.
		btnRight.setVisibility(View.INVISIBLE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.GONE);
		
		feedbackTitleEdt = (EditText) findViewById(R.id.activity_feed_back_edt_title);
		feedbackContentEdt = (EditText) findViewById(R.id.activity_feed_back_edt_content);
		
		commitBtn =(Button) findViewById(R.id.activity_feed_back_btn_commit);
		
		setLinster();

	}

	private void setLinster() {
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		commitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the content is required. An empty or whitespace-only title passes this
				// check and is sent as an empty string.
				if(TextUtils.isEmpty(feedbackContentEdt.getText().toString().trim())){
					ToastUtils.ToastShortMessage(getApplicationContext(), "请输入反馈内容");
				}else{
					postFeedBack();
					pd = new ProgressDialog(FeedBackActivity.this);
					pd.setMessage("反馈提交中...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}
				
			}
		});

		

	}
	protected void postFeedBack() {
		RequestParams params = new RequestParams();
		params.put("user_id",sharedPreferences.getString("userId", ""));
		params.put("token",sharedPreferences.getString("token", ""));
		params.put("user_login_identifier",sharedPreferences.getString("identifier", ""));
		params.put("title",feedbackTitleEdt.getText().toString().trim());
		params.put("content", feedbackContentEdt.getText().toString().trim());
		// about is always sent empty.
		params.put("about", "");
		// No separators are added, so a model "X1" on release "9" gives "androidX19".
		params.put("client", "android"+Build.MODEL+Build.VERSION.RELEASE);
		
		mClient.post("https://app.example/index.php?s=/user/user/post_feedback_update", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						LLog.d("post_feedback_update_datas", result);
						try {
							JSONObject response = new JSONObject(result);
							// A missing or non-numeric status reads as 0 and goes to the else
							// branch, which only dismisses the dialog.
							int status = response.optInt("status");
							if (status == 1) {
								try {
									// Waits one second, then finishes and dismisses the dialog;
									// the interrupt branch also dismisses it, so the dialog is
									// cleared either way.
									Thread.sleep(1000);
									finish();
									pd.dismiss();
								} catch (InterruptedException e) {
									e.printStackTrace();
									pd.dismiss();
								}
								
							} else {
								pd.dismiss();
							}
							// The msg toast follows both branches, so it shows on success and on a
							// rejected submission.
							String msg = response.optString("msg");
							ToastUtils.ToastShortMessage(
									getApplicationContext(), msg);

						} catch (JSONException e) {
							// A body that is not JSON skips the toast but still dismisses the
							// dialog.
							e.printStackTrace();
							pd.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Covers network errors and non-success HTTP codes; the dialog is
						// dismissed and the screen stays open so the text can be resent.
						ToastUtils.ToastShortMessage(getApplicationContext(),
								"网络连接异常!");
						pd.dismiss();
					}
				});
	}
}
