/*
 * Shows the signed-in user's points history as a paged list with pull-to-refresh and load-more.
 * findViews builds the list, the adapter and the refresh listeners, and it must run before
 * getMyPoints, which fetches one page with the stored session. getScore then appends that page's
 * entries. The page counter goes up on load-more, back to 1 on refresh, and back down after a
 * failed request.
 */
package com.pririren.haimi.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.adapter.MyPointsAdapter;
import com.pririren.haimi.entity.MyPointsEntity;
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

public class MyPointsActivity extends BaseActivity {
	private SharedPreferences sharedPreferences;
	private Button btnLeft;
	private Button btnRight;
	private TextView tvTitle;
	private TextView tvPoints;
	/**
	 * Shared by getScore and the adapter; pages build up in it until a refresh or page 1 clears
	 * it.
	 */
	private List<MyPointsEntity> pointsEntitiesList;
	private MyPointsAdapter myPointsAdapter;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private PullToRefreshLayout pullToRefreshLayout;
	private ListView pointsListView;
	private int points;
	/**
	 * 1-based page number sent with each request.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_points);
		findViews();
		getMyPoints();
	}

	private void getMyPoints() {
		// Page 1 starts from an empty list and rebinds the adapter, so a refresh replaces the rows
		// instead of adding to them.
		if (page == 1) {
			pointsEntitiesList.clear();
			pointsListView.setAdapter(myPointsAdapter);
		}
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		params.put("page", page);
		LLog.d("page", page + "");
		mClient.get("https://api.example/index.php?s=/user/user/get_score_list", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] body, Throwable arg3) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "网络连接异常!");
				// 1: 失败
				if (page > 1) {
					// Undoes the increment from onLoadMore so the next load asks for the same page
					// again; page 1 is never decremented.
					page--;
				}
				// Both finish calls are made because this callback serves a refresh and a
				// load-more alike.
				pullToRefreshLayout.refreshFinish(1);
				pullToRefreshLayout.loadmoreFinish(1);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] body) {
				String result = new String(body);
				LLog.d("get_score_list_datas", result);
				try {
					JSONObject response = new JSONObject(result);
					int status = response.optInt("status");
					String msg = response.optString("msg");
					String score = response.optString("score");
					if (status == 1) {
						// getScore appends this page to the shared list and returns that same
						// list, so 10 rows from page 1 plus 3 from page 2 give the adapter 13.
						myPointsAdapter.setData(getScore(score));
						myPointsAdapter.notifyDataSetChanged();
						// The total is read from the user_score saved at login, not from this
						// response.
						tvPoints.setText(sharedPreferences.getString("user_score", ""));
						// 0: 成功
						pullToRefreshLayout.refreshFinish(0);
						pullToRefreshLayout.loadmoreFinish(0);
					} else {
						// A status other than 1 still reports success to the layout and only shows
						// the server message as a toast.
						pullToRefreshLayout.refreshFinish(0);
						pullToRefreshLayout.loadmoreFinish(0);
						ToastUtils.ToastShortMessage(getApplicationContext(), msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pullToRefreshLayout.refreshFinish(1);
					pullToRefreshLayout.loadmoreFinish(1);
				}
			}
		});
	}

	private void findViews() {

		sharedPreferences = getSharedPreferences("lnUser", MODE_PRIVATE);
		btnLeft = (Button) findViewById(R.id.btn_back);
		btnLeft.setText("我的积分");
		btnLeft.setVisibility(View.VISIBLE);

		btnRight = (Button) findViewById(R.id.btn_next);
		btnRight.setText("我的积分");
		btnRight.setVisibility(View.INVISIBLE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.GONE);

		tvPoints = (TextView) findViewById(R.id.activity_my_points);
		pointsEntitiesList = new ArrayList<MyPointsEntity>();
		myPointsAdapter = new MyPointsAdapter(this);

		pointsListView = (ListView) findViewById(R.id.activity_my_points_listview);

		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.my_points_refresh_view);
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				page = 1;
				// A new list is assigned here, and getMyPoints also clears it for page 1.
				pointsEntitiesList = new ArrayList<MyPointsEntity>();
				getMyPoints();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				page++;
				getMyPoints();
			}
		});
		pointsListView.setAdapter(myPointsAdapter);
		setLinster();
	}

	private void setLinster() {
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Parses the score text as a JSON array and appends one MyPointsEntity for each element.
	 * getString throws if score, create_time or about is missing, which stops parsing but keeps
	 * the rows added so far. Unparseable text adds nothing, and the shared list is returned in
	 * every case.
	 */
	private List<MyPointsEntity> getScore(String result) {
		try {
			JSONArray jsonarray = new JSONArray(result);
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject object = jsonarray.getJSONObject(i);
				MyPointsEntity pointsEntity = new MyPointsEntity();
				pointsEntity.setScore(object.getString("score"));
				pointsEntity.setTime(object.getString("create_time"));
				pointsEntity.setAbout(object.getString("about"));
				pointsEntitiesList.add(pointsEntity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pointsEntitiesList;
	}
}
