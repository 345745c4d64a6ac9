/*
 * Adapter that lists the users who liked a post, one display name per row in the platform
 * single-line layout. The list is fixed when the adapter is constructed.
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
import com.pririren.haimi.model.LikeModel;

import java.util.List;

/**
 * 点赞的人, 每行一个名字(备注名, 没有备注用昵称)
 */
public class LikeAdapter extends BaseAdapter {

	private Context mContext;
	private List<LikeModel> mData;

	public LikeAdapter(Context context, List<LikeModel> data) {
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		String name = "";
		LnContactsEntity user = mData.get(position).getUser();
		if (user != null) {
			// Same name rule as the comment list: a non-empty alias is shown, otherwise the
			// nickname. A like with no user gives an empty row.
			name = TextUtils.isEmpty(user.getFriendAlias()) ? user.getUserNickName() : user.getFriendAlias();
		}
		((TextView) convertView).setText(name);
		return convertView;
	}
}
