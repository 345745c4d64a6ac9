/*
 * Grid adapter that shows one name per cell for a list set through setData. The caller must
 * refresh the grid after setting data.
 */
package com.pririren.haimi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.entity.HotUserEntity;

import java.util.List;

/**
 * 热门用户(网格), 每格一个名字
 */
public class HotUserAdapter extends BaseAdapter {

	private List<HotUserEntity> mData;
	private Activity mContext;

	public HotUserAdapter(Activity context) {
		this.mContext = context;
	}

	public void setData(List<HotUserEntity> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// The grid has zero cells until setData supplies a non-null list.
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
			// The cell layout's root is cast straight to TextView, so it must be one.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.hot_user_item, parent, false);
		}
		((TextView) convertView).setText(mData.get(position).getName());
		return convertView;
	}
}
