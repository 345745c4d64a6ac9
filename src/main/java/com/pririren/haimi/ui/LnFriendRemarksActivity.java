/*
 * Lets the user edit the alias of one friend, identified by the "friendId" extra and prefilled
 * with "friendAlias". On submit it trims the text and posts it with fixed empty values for the
 * other friend settings. On status 1 it sets the "Refresh" preference to "yes" so that
 * LnFriendDetialActivity reloads on resume, then closes; other statuses show the server's msg and
 * keep the screen open.
 */
package com.pririren.haimi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LnFriendRemarksActivity extends Activity {
	private ImageView imgBack;
	private EditText editText;
	private Button btnSubmit,backBtn;
	
	
	private AsyncHttpClient mClient=ZApplication.getHttpClient();
	/**
	 * Holds the trimmed text that was read at the moment of the submit tap, and updateFriendAlias
	 * sends this value. An empty string is sent as is.
	 */
	private String msg="";
	private SharedPreferences sharedPreferences;
	private String userId,friendAlias,username;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = this.getSharedPreferences("lnUser", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_friend_remarks);
		 Bundle bundle = getIntent().getExtras();
       // Views are found and listeners set only when extras exist, so without extras the screen
       // shows its layout with no actions wired.
       if (bundle != null ) {  //判断从不同页面传过来的数据
     	  try {
     		  username = bundle.getString("username", "");
     		  userId = bundle.getString("friendId","");
     		  friendAlias=bundle.getString("friendAlias", "");
		} catch (Exception e) {
		}
     	  
     	  imgBack=(ImageView)findViewById(R.id.btn_back);
  		   backBtn=(Button)findViewById(R.id.btn_back1);
  		   btnSubmit=(Button)findViewById(R.id.btn_next);
  		   editText=(EditText)findViewById(R.id.activity_edit_message_edt);
  		   editText.setText(friendAlias);
  		   imgBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
  		   backBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
  		   
  		   btnSubmit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					  msg=editText.getText().toString().trim();
					  updateFriendAlias();
				}
			});
        }
	}
    
    private void updateFriendAlias(){
    	// 提交数据
 		RequestParams params=new RequestParams();
 		params.put("user_id", sharedPreferences.getString("userId", ""));
 		params.put("token", sharedPreferences.getString("token", ""));
 		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
 		params.put("user_friend_id",userId);
 		// Every save also sends friend_state "0" and empty background, top and community values
 		// along with the alias.
 		params.put("friend_state", "0");
 		params.put("friend_message_background", "");
 		params.put("friend_message_top", "");
 		params.put("friend_look_community", "");
 		params.put("friend_alias", msg);
 		
 		mClient.post("https://app.example/index.php?s=/user/friend/post_friend_user_info", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, org.apache.http.Header[] arg1, byte[] rev) {
				String str=new String(rev);
				LLog.d("返回数据", str);
				try {
					JSONObject j=new JSONObject(str);
					int status=j.optInt("status");
					if (status==1) {
						SharedPreferences.Editor editor=sharedPreferences.edit();
						// commit writes the flag before finish, so it is already stored when the
						// previous screen's onResume reads it.
						editor.putString("Refresh", "yes");
						editor.commit();
						ToastUtils.ToastShortMessage(LnFriendRemarksActivity.this, "修改备注成功");
						finish();
					}else {
						String msg=j.optString("msg");
						ToastUtils.ToastShortMessage(LnFriendRemarksActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, org.apache.http.Header[] arg1, byte[] arg2,
					Throwable arg3) {
				ToastUtils.ToastShortMessage(LnFriendRemarksActivity.this, "网络链接异常!");
			}
		});

    }

}
