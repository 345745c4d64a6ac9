/*
 * Searches users by a keyword passed in the launching intent and shows the matches in a list that
 * supports pull-to-refresh and load-more paging. onCreate reads the keyword, and findView wires
 * the views and sends the first request. Each gesture then calls getFriends with the shared page
 * counter. On success, getMyFriends appends the parsed users to the shared myFriendsEntitiesList
 * and hands that same list to the adapter, so later pages follow earlier ones.
 */
package com.pririren.haimi.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.adapter.MyFriendsAdapter;
import com.pririren.haimi.entity.MyFriendsEntity;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.ToastUtils;
import com.pririren.haimi.view.PullToRefreshLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeachFriendsActivity extends BaseActivity {

	private Button btnLeft, btnRight;
	private TextView tvTitle;
	private SharedPreferences sharedPreferences;
	private ListView myFriendsListView;
	private MyFriendsAdapter myFriendsAdapter;
	private List<MyFriendsEntity> myFriendsEntitiesList;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * One-based page sent with each request: load-more increments it and refresh sets it back to
	 * 1, so page 3 means two load-more gestures since the last refresh.
	 */
	private int page = 1;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	/**
	 * Search keyword from the intent; it stays empty if reading the extras throws, for example
	 * when the intent has no extras bundle.
	 */
	private String key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seachfriend);
		// getFriends reads the session values userId, token and identifier from this preference
		// file, each defaulting to an empty string.
		sharedPreferences = getSharedPreferences("lnUser",
				Context.MODE_PRIVATE);
		try {
			Bundle bundle = getIntent().getExtras();
			key = bundle.getString("key");
		} catch (Exception e) {
		}
		findView();
	}

	private void findView() {
		btnLeft = (Button) findViewById(R.id.btn_back);
		btnLeft.setText("添加好友");
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnRight = (Button) findViewById(R.id.btn_next);
		btnRight.setText("");
		btnRight.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.INVISIBLE);

		myFriendsListView = (ListView) findViewById(R.id.my_friends_list);
		myFriendsAdapter = new MyFriendsAdapter(this);
		myFriendsListView.setAdapter(myFriendsAdapter);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.my_friends__refresh_view);
		// Must exist before the getFriends call at the end of this method, which clears it on page
		// 1.
		myFriendsEntitiesList = new ArrayList<MyFriendsEntity>();

		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Resetting both the page and the list makes the next response replace the shown
				// rows instead of appending to them.
				page = 1;
				myFriendsEntitiesList = new ArrayList<MyFriendsEntity>();
				getFriends(key);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				page++;
				getFriends(key);
			}
		});

		getFriends(key);
	}

	/**
	 * 搜索好友
	 */
	protected void getFriends(String key) {

		// On the first page the list is cleared and the adapter re-attached, so the view starts
		// empty before new rows arrive.
		if (page == 1) {
			myFriendsEntitiesList.clear();
			myFriendsListView.setAdapter(myFriendsAdapter);
		}
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		params.put("keyword", key);
		params.put("page", page);

		mClient.post("https://api.example/index.php?s=/User/user/post_friend_search", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						ToastUtils.ToastShortMessage(
								getApplicationContext(), "网络连接异常!");
						// Both finish calls are made because the request may have come from either
						// a refresh or a load-more gesture.
						pullToRefreshLayout.refreshFinish(1);
						pullToRefreshLayout.loadmoreFinish(1);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						String result = new String(responseBody);
						LLog.d("post_friend_search_datas", result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// optInt gives 0 when status is absent, so such a reply toasts msg,
							// which is empty if also absent. Any status other than 0 or 1 neither
							// updates the list nor shows a message.
							int status = jsonObject.optInt("status");
							String msg = jsonObject.optString("msg");
							String users = jsonObject.optString("users");
							if (status == 1) {
								// The adapter receives the whole accumulated list, not only this
								// page's users.
								myFriendsAdapter.setData(getMyFriends(users));
								myFriendsAdapter.notifyDataSetChanged();
							}
							pullToRefreshLayout.refreshFinish(0);
							pullToRefreshLayout.loadmoreFinish(0);
							if(status == 0){
								ToastUtils.ToastShortMessage(getApplicationContext(), msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Appends one entity per array element to myFriendsEntitiesList and returns that list. A
	 * missing field makes getString throw, which stops parsing at that element but keeps the
	 * entities already added. Text that is not an array adds nothing.
	 */
	private List<MyFriendsEntity> getMyFriends(String result) {

		try {
			JSONArray jsonarray = new JSONArray(result);

			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject object = jsonarray.getJSONObject(i);
				MyFriendsEntity myFriendsEntity = new MyFriendsEntity();
				myFriendsEntity.setUserId(object.getString("user_id"));
				myFriendsEntity.setUserAddress(object.getString("user_address"));
				myFriendsEntity.setUserLogo(object.getString("user_logo_thumb"));
				myFriendsEntity.setUserNickName(object.getString("user_nick_name"));
				myFriendsEntity.setUserPhone(object.getString("user_phone"));
				myFriendsEntity.setUserSignature(object.getString("user_signature"));
				myFriendsEntity.setUserEmchatName(object.getString("user_emchat_name"));
				myFriendsEntitiesList.add(myFriendsEntity);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return myFriendsEntitiesList;
	}

}
