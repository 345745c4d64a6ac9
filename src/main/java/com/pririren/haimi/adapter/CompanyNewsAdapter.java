/*
 * List adapter for title-and-content items that uses the platform two-line row. Callers pass a
 * list through setData and must then notify the list view themselves, since setData does not.
 */
package com.pririren.haimi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pririren.haimi.entity.CompanyNewsEntity;

import java.util.List;

/**
 * 生活服务里的资讯, 标题和内容
 */
public class CompanyNewsAdapter extends BaseAdapter {

	private List<CompanyNewsEntity> mData;
	private Activity mContext;

	public CompanyNewsAdapter(Activity context) {
		this.mContext = context;
	}

	public void setData(List<CompanyNewsEntity> data) {
		// Stores the list reference itself, so later changes to that list show after the next
		// refresh.
		mData = data;
	}

	@Override
	public int getCount() {
		// Null data counts as empty, so the adapter can be attached before setData is called.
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
			// Rows are reused without a holder, so both TextViews are looked up again on every
			// bind.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mData.get(position).getTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(mData.get(position).getContent());
		return convertView;
	}
}
