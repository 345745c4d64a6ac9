/*
 * Adapter that shows a post's comments, one text line per comment, built from the commenter's
 * display name and the comment text.
 */
package com.pririren.haimi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.easeui.model.LnContactsEntity;
import com.pririren.haimi.R;
import com.pririren.haimi.model.CommentModel;

import java.util.List;

/**
 * 动态下的评论列表, 每行 "昵称: 评论内容"
 */
public class CommitAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommentModel> mData;

	public CommitAdapter(Context context, List<CommentModel> data) {
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout's root must be a TextView, because getView casts the whole row to
			// one.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.commit_item, parent, false);
		}
		CommentModel comment = mData.get(position);
		String name = "";
		LnContactsEntity user = comment.getUser();
		if (user != null) {
			// A non-empty alias wins; otherwise the nickname is used, and it may itself be null or
			// empty.
			name = TextUtils.isEmpty(user.getFriendAlias()) ? user.getUserNickName() : user.getFriendAlias();
		}
		// Null text becomes empty, so the line never shows the word "null".
		String content = comment.getComment_content() == null ? "" : comment.getComment_content();
		((TextView) convertView).setText(TextUtils.isEmpty(name) ? content : name + ": " + content);
		// With no user the row is just the text, e.g. "hi"; with alias "X" the same comment shows
		// "X: hi".
		return convertView;
	}
}
