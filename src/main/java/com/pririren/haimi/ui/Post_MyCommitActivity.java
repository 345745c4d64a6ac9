/*
 * Reuses the whole paged list screen and only changes the title and the request, which asks for
 * the comments list of the current page.
 */
package com.pririren.haimi.ui;

import com.pririren.haimi.utils.HttpUtils;

/**
 * 我的评论: 与 与我相关 同一个页面, 只是请求不同
 */
public class Post_MyCommitActivity extends Post_MyAcitvity {

	@Override
	protected String getTitleText() {
		return "我的评论";
	}

	@Override
	protected void loadList() {
		HttpUtils.get_my_comment_list(this, res, String.valueOf(page));
	}
}
