/*
 * Shows the user's push-notification history as a paged list with pull-to-refresh and load-more,
 * and opens a detail page when a row is tapped. findViews must run before getNews, because it
 * creates the preferences, list, adapter and refresh layout that getNews uses. getNews() sends the
 * credentials and the current page. On success, getNews(String) parses the pushHistory array into
 * the shared newsList, which the adapter receives and the click handler indexes. The refresh
 * listener resets the page counter and load-more advances it, while failed or rejected requests
 * step it back.
 */
package com.pririren.haimi.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.adapter.NewsAdapter;
import com.pririren.haimi.entity.NewsEntity;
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

//通知页面
public class NewsActivity extends BaseActivity{
	
	private Button btnLeft, btnRight;
	private TextView tvTitle; 
	private ListView newsListView;
	private NewsAdapter newsAdapter;
	private List<NewsEntity> newsList;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private SharedPreferences sharedPreferences;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * One-based page number sent with each request; the rollback paths never take it below 1.
	 */
	private int page = 1;
	/**
	 * Read only for the two log lines in findViews.
	 */
	private SharedPreferences sh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		findViews();
		getNews();
	}
	
	private void getNews() {
		// The first page clears the list and rebinds the adapter so the results replace what was
		// shown; later pages append to the same list.
		if(page==1){
			newsList.clear();
			newsListView.setAdapter(newsAdapter);
		}
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		params.put("page", page);
		LLog.d("page", page+"");
		mClient.get("https://app.example/index.php?s=/user/user/get_push_list",  params , new AsyncHttpResponseHandler() {
		
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "网络连接异常!");
				// 1: 失败
				if (page > 1) {
					page--;
				}
				// Both finish calls are made because this same callback serves either a refresh or
				// a load-more gesture.
				pullToRefreshLayout.refreshFinish(1);
				pullToRefreshLayout.loadmoreFinish(1);
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				LLog.d("get_push_list_datas",result);
				JSONObject response;
				try {
					response = new JSONObject(result);
					int status = response.optInt("status");
					String msg = response.optString("msg");
					// The array arrives here as text ("" if absent) and is parsed separately. Text
					// that does not parse leaves the list unchanged, because getNews(String)
					// catches the exception.
					String pushHistory = response.optString("pushHistory");
					// 0: 成功
					if(status==1){
						
						// setData receives newsList itself, which holds every page loaded so far.
						newsAdapter.setData(getNews(pushHistory));
						newsAdapter.notifyDataSetChanged();
						pullToRefreshLayout.refreshFinish(0);
						pullToRefreshLayout.loadmoreFinish(0);
					}else {
						if (page > 1) {
							page--;
						}
						// A reply with a non-1 status still ends both gestures with code 0; the
						// toast carries the server's msg.
						pullToRefreshLayout.refreshFinish(0);
						pullToRefreshLayout.loadmoreFinish(0);
						ToastUtils.ToastShortMessage(getApplicationContext(), msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Reached when the reply body is not valid JSON; both gestures end with code
					// 1.
					pullToRefreshLayout.refreshFinish(1);
					pullToRefreshLayout.loadmoreFinish(1);
				}
			}
		});
		
	}

	private void findViews() {
		sharedPreferences = getSharedPreferences("lnUser", Activity.MODE_PRIVATE);
		sh = getSharedPreferences("Push", Activity.MODE_PRIVATE);
		LLog.d("Push", sh.getString("channelId", ""));
		LLog.d("notifyString", sh.getString("notifyString", ""));
		btnLeft = (Button)findViewById(R.id.btn_back);
		btnLeft.setText("消息中心");
		btnLeft.setVisibility(View.VISIBLE);
		btnRight = (Button)findViewById(R.id.btn_next);
		btnRight.setText("消息中心");
		btnRight.setVisibility(View.INVISIBLE);
		tvTitle	= (TextView)findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.GONE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		newsListView = (ListView)findViewById(R.id.news_listview);
		newsList = new ArrayList<NewsEntity>();
		newsAdapter = new NewsAdapter(this);
		
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.news_refresh_view);
		pullToRefreshLayout.setOnRefreshListener(new MyListener());
		newsListView.setAdapter(newsAdapter);
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsEntity newsEntity = newsList.get(position);
				// The push_history_id travels as the "link" extra; the detail screen appends it to
				// its page URL rather than loading it as an address.
				String row_number = newsEntity.getId();
				LLog.d("row_number",row_number);
				Intent intent = new Intent(getApplicationContext(),NewsWebViewActivity.class);
				intent.putExtra("link", row_number);
				startActivity(intent);
			}
		});
	}
	private class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Resets to the first page; getNews then clears the list again because page is 1.
			page = 1;
			newsList = new ArrayList<NewsEntity>();
			getNews();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// The page is advanced before the request, and the failure and non-1 status paths undo
			// this.
			page++;
			getNews();
		}
	}
	
	/**
	 * Appends each entry to the shared newsList and returns that same list. getString throws on a
	 * missing field, which ends the loop early; entries added before that point remain.
	 */
	private List<NewsEntity> getNews(String result) {
		JSONArray jsonarray;
		try {
			jsonarray = new JSONArray(result);
			for(int i = 0; i < jsonarray.length(); i++){
				JSONObject object = jsonarray.getJSONObject(i);//获取第i个JSON对象
				NewsEntity newsEntity = new NewsEntity();
				newsEntity.setTime(object.getString("create_time"));
				newsEntity.setContent(object.getString("content"));
				newsEntity.setTitle(object.getString("title"));
				newsEntity.setId(object.getString("push_history_id"));
				newsList.add(newsEntity);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			}
		return newsList;
	}
}
