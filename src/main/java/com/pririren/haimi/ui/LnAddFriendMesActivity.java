/*
 * Lets the user send a friend request, with a message they can edit, to one other user. The
 * target's server id and chat name arrive as intent extras in onCreate, and initView prefills the
 * message from the stored nickname. The submit button copies the trimmed text into msg, then
 * addFriends posts it with the session values from the "lnUser" preferences. Only after the server
 * answers with status 1 is the same message also sent as a contact request through the chat SDK,
 * and then the screen closes.
 */
package com.pririren.haimi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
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

@SuppressLint("NewApi")
public class LnAddFriendMesActivity extends Activity {

    private ImageView imgBack;
    private Button btnSubmit;
    private EditText editText;
    /**
     * Obtained from the application object rather than created for this screen.
     */
    private AsyncHttpClient mClient = ZApplication.getHttpClient();
    private SharedPreferences sharedPreferences;
    /**
     * Filled on submit and read twice: as the request's apply message, and later by the success
     * callback for addContact. It starts empty.
     */
    private String msg = "";
    /**
     * Server-side id of the person being added, sent as user_friend_id.
     */
    private String userId;
    /**
     * Chat-service name of the same person, used only by addContact after the server accepts.
     */
    private String username;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sharedPreferences = getSharedPreferences("lnUser", MODE_PRIVATE);
        setContentView(R.layout.activity_friend_add_message);
        Bundle bundle = getIntent().getExtras();
        // Views and listeners are set up only when extras exist; without them the layout shows but
        // nothing responds to taps.
        if (bundle != null) {
            try {
                this.username = bundle.getString("username", "");
                this.userId = bundle.getString("friendId", "");
            } catch (Exception e) {
            }
            initView();
        }
    }

    private void initView() {
        this.imgBack = (ImageView) findViewById(R.id.btn_back);
        this.btnSubmit = (Button) findViewById(R.id.btn_next);
        this.editText = (EditText) findViewById(R.id.activity_edit_message_edt);
        // Prefills a greeting built from the stored nickname, falling back to "....." when none is
        // saved.
        this.editText.setText("我是" + this.sharedPreferences.getString("user_nick_name", "....."));
        this.imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        this.btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Trimmed at click time, so leading or trailing spaces never reach either request.
                msg = editText.getText().toString().trim();
                addFriends();
            }
        });
    }

    private void addFriends() {
        RequestParams params = new RequestParams();
        params.put("user_id", this.sharedPreferences.getString("userId", ""));
        params.put("token", this.sharedPreferences.getString("token", ""));
        params.put("user_login_identifier", this.sharedPreferences.getString("identifier", ""));
        params.put("user_friend_id", this.userId);
        // Requests from this screen always send source type 0.
        params.put("friend_from_type", 0);
        params.put("friend_apply_msg", this.msg);
        params.put("friend_alias", "");
        this.mClient.post("https://api.example/index.php?s=/User/Friend/post_apply_friend", params, new AsyncHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.ToastShortMessage(LnAddFriendMesActivity.this, "网络链接异常!");
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                LLog.d("返回数据",str);
                try {
                    JSONObject response = new JSONObject(str);
                    // Status 1 is the only success value; any other status shows the server's own
                    // msg text instead.
                    if (response.optInt("status") == 1) {
                        try {
                            // Runs only after server approval. An SDK failure is just printed, so
                            // the success toast and finish still follow.
                            EMClient.getInstance().contactManager().addContact(username, msg);
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                        ToastUtils.ToastShortMessage(LnAddFriendMesActivity.this, "申请提交成功");
                        finish();
                    } else {
                        // This local shadows the field, so the field keeps the message that was
                        // sent.
                        String msg = response.optString("msg");
                        ToastUtils.ToastShortMessage(LnAddFriendMesActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON is reported with the same toast as a transport
                    // failure.
                    ToastUtils.ToastShortMessage(LnAddFriendMesActivity.this, "网络链接异常!");
                }
            }
        });
    }
}
