/*
 * Shows a paged list of posts loaded from the server. Pull-to-refresh goes back to the first page,
 * and load-more moves on one page. onCreate builds the list and adapter, wires the refresh
 * listener, shows a loading indicator and requests page 1. Every request goes through loadList,
 * which subclasses override to call a different endpoint, and every response lands in the shared
 * handler res. The handler reads the page field to decide whether to replace the list or append to
 * it, so page must be set before loadList is called.
 */
package com.pririren.haimi.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pririren.haimi.R;
import com.pririren.haimi.adapter.Post_MyAllAdapter;
import com.pririren.haimi.model.Post_MyAllModel;
import com.pririren.haimi.utils.HttpUtils;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 与我相关 (我的动态, 评论过的, 赞过的)
 */
public class Post_MyAcitvity extends BaseActivity {

	private TextView tv_title;
	private ListView lv_post_my;
	private PullToRefreshLayout pullToRefreshLayout;
	private Post_MyAllAdapter madapter;
	private List<Post_MyAllModel> dataList;
	private SVProgressHUD mSVProgressHUD; //加载框
	/**
	 * Page of the request in flight. It starts at 1, is set to 1 on refresh and is incremented on
	 * load-more, then rolled back by one when a later page fails or cannot be parsed.
	 */
	protected int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_my);
		mSVProgressHUD = new SVProgressHUD(this);
		findViews();
		setLinster();
		mSVProgressHUD.showWithStatus("加载中");
		loadList();
	}

	/** 标题 */
	protected String getTitleText() {
		return "与我相关";
	}

	/** 请求第 page 页 */
	protected void loadList() {
		HttpUtils.get_my_all_list(this, res, String.valueOf(page), "");
	}

	private void findViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getTitleText());
		lv_post_my = (ListView) findViewById(R.id.lv_post_my);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.post_my_refresh_view);
		// The handler clears and fills this same list instance and then only notifies the adapter,
		// so the list is never replaced.
		dataList = new ArrayList<Post_MyAllModel>();
		madapter = new Post_MyAllAdapter(this, dataList);
		lv_post_my.setAdapter(madapter);
	}

	private void setLinster() {
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				page = 1;
				loadList();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				page++;
				loadList();
			}
		});
	}

	/** 返回的是 Post_MyAllModel 的 JSON 数组 */
	protected TextHttpResponseHandler res = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String response) {
			LLog.d("post_my", response);
			// 0: 成功
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
			mSVProgressHUD.dismiss();
			try {
				List<Post_MyAllModel> list = JSON.parseArray(response, Post_MyAllModel.class);
				// Page 1 replaces the list, for the first load or a refresh; later pages append,
				// so page 3 adds its items after those of pages 1 and 2.
				if (page == 1) {
					dataList.clear();
				}
				if (list != null) {
					dataList.addAll(list);
				}
				madapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				// An unparsable reply for a later page undoes the increment, so the next load-more
				// asks for the same page again.
				if (page > 1) {
					page--;
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// 加载更多失败时退回原来的页数
			if (page > 1) {
				page--;
			}
			// 1: 失败
			pullToRefreshLayout.refreshFinish(1);
			pullToRefreshLayout.loadmoreFinish(1);
			mSVProgressHUD.dismiss();
		}
	};
}
