/*
 * Shows the current user's friend requests, both sent and received, as a list. It paints the list
 * from a per-user cache first, then reloads it from the server on every resume. onCreate reads the
 * stored userId, replays any cached reply through analysisJson and wires up row clicks. onResume
 * calls loadDate, which posts the session credentials, caches the raw reply and passes it to the
 * same analysisJson. analysisJson rebuilds newFriends, the list that both the adapter and the
 * click handler read by position.
 */
package com.pririren.haimi.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hyphenate.easeui.model.LnContactsEntity;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.adapter.NewFriendsMsgAdapter;
import com.pririren.haimi.utils.ACache;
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

/**
 * 申请与通知消息
 */
public class NewFriendsMsgActivity extends BaseActivity {
	private ListView listView;
	private SharedPreferences sharedPreferences;
	/**
	 * Each analysisJson call replaces this list with a new one rather than appending, so it holds
	 * only the last parsed reply.
	 */
	private List<LnContactsEntity> newFriends = new ArrayList<LnContactsEntity>();
	private NewFriendsMsgAdapter adapter;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private ACache mCache;
	/**
	 * Read once in onCreate and used to build the cache key, so cached data is stored and replayed
	 * per account.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.em_activity_new_friends_msg);
		sharedPreferences = getSharedPreferences("lnUser", Activity.MODE_PRIVATE);
		mCache = ACache.get(this);
		listView = (ListView) findViewById(R.id.list);
		adapter = new NewFriendsMsgAdapter(this);
		userId = sharedPreferences.getString("userId", "");
		String data = mCache.getAsString("newFriends" + userId);
		// A null result means nothing is cached for this user. Strings of four characters or fewer
		// are also skipped; anything longer goes to the parser, which catches its own
		// JSONException.
		if (data != null && data.length() > 4) {
			analysisJson(data);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Intent intent = new Intent(NewFriendsMsgActivity.this, LnFriendDetialActivity.class);
				LLog.d("好友ID", newFriends.get(position).getUserId());
				intent.putExtra("friendId", newFriends.get(position).getUserId());
				intent.putExtra("username", newFriends.get(position).getUserName());
				// Maps the stored state to the detail screen's addstate: "0" stays "0" and "1"
				// becomes "2". Anything else becomes "1", including the "3" that analysisJson sets
				// for the user's own request with state "1" and the empty string optString gives
				// for a missing field.
				if (newFriends.get(position).getUserAddState().equals("0")) {
					intent.putExtra("addstate", "0");
				} else if (newFriends.get(position).getUserAddState().equals("1")) {
					intent.putExtra("addstate", "2");
				} else {
					intent.putExtra("addstate", "1");
				}
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the list is reloaded each time the user
		// comes back from a friend's detail screen.
		loadDate();
	}

	private void loadDate() {
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));

		mClient.post("https://app.example/index.php?s=/User/Friend/get_apply_friends_list", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The raw reply is cached before it is parsed, so the next onCreate
						// replays exactly this text, even when its status is not 1.
						String result = new String(responseBody);
						LLog.d("返回数据", result);
						// 缓存 30 天
						mCache.put("newFriends" + userId, result, 30 * 24 * 60 * 60);
						analysisJson(result);
					}

					@Override
					public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody,
							Throwable error) {
						ToastUtils.ToastShortMessage(getApplicationContext(), "网络链接异常!");
					}
				});

	}

	/**
	 * Only status 1 rebinds the list; any other status just shows the server's msg. If the users
	 * array is missing, an empty list is still bound, which clears the screen.
	 */
	private void analysisJson(String result) {
		try {
			newFriends = new ArrayList<LnContactsEntity>();
			JSONObject response = new JSONObject(result);
			int status = response.optInt("status");
			String msg = response.optString("msg");
			if (status == 1) {
				JSONArray contactsArrary = response.optJSONArray("users");
				if (contactsArrary != null) {
					for (int i = 0; i < contactsArrary.length(); i++) {
						LnContactsEntity lnContactsEntity = new LnContactsEntity();
						JSONObject lnJson = contactsArrary.getJSONObject(i);
						lnContactsEntity.setUserAddState(lnJson.optString("friend_state"));

						/** 如果发送请求的人是自己 应该显示 user_friend_id */
						if (lnJson.optString("user_id").equals(sharedPreferences.getString("userId", ""))) {
							lnContactsEntity.setUserId(lnJson.optString("user_friend_id"));
							/***自己发出的请求且状态为1时 将状态置为3 以区分*/
							if(lnJson.optString("friend_state").equals("1")){
								lnContactsEntity.setUserAddState("3");
							}
						} else {
							lnContactsEntity.setUserId(lnJson.optString("user_id"));
						}

						lnContactsEntity.setPhone(lnJson.optString("user_phone"));
						lnContactsEntity.setUserName(lnJson.optString("user_emchat_name"));
						lnContactsEntity.setUserNickName(lnJson.optString("user_nick_name"));
						lnContactsEntity.setUserLogo(lnJson.optString("user_logo_thumb"));
						// A thumbnail shorter than two characters, such as the empty string from a
						// missing field, is replaced with "nopic.jpg".
						if (lnJson.optString("user_logo_thumb").length() < 2) {
							lnContactsEntity.setUserLogo("nopic.jpg");
						}
						lnContactsEntity.setUserAddress(lnJson.optString("user_address"));
						lnContactsEntity.setUserSignature(lnJson.optString("user_signature"));
						// Source codes "0" to "5" map to fixed labels; any other value, including
						// a missing field, gets "其他".
						if (lnJson.optString("friend_from_type").equals("0")) {
							lnContactsEntity.setFriendFromType("通讯录好友");
						} else if (lnJson.optString("friend_from_type").equals("1")) {
							lnContactsEntity.setFriendFromType("账号查找");
						} else if (lnJson.optString("friend_from_type").equals("2")) {
							lnContactsEntity.setFriendFromType("附近的人");
						} else if (lnJson.optString("friend_from_type").equals("3")) {
							lnContactsEntity.setFriendFromType("系统推荐");
						} else if (lnJson.optString("friend_from_type").equals("4")) {
							lnContactsEntity.setFriendFromType("条件搜索");
						} else if (lnJson.optString("friend_from_type").equals("5")) {
							lnContactsEntity.setFriendFromType("群");
						} else {
							lnContactsEntity.setFriendFromType("其他");
						}
						newFriends.add(lnContactsEntity);

					}

				}
				adapter.setData(newFriends);
				// The adapter is set again after every parse, not only once, so the ListView
				// rebinds to it each time new data arrives.
				listView.setAdapter(adapter);

			} else {
				ToastUtils.ToastShortMessage(this, msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void back(View view) {
		finish();
	}
}
