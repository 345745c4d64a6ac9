/*
 * Adapter for the message list that binds each entry's title, time and content strings into a row.
 * The row's views are cached in a ViewHolder. Data arrives through setData, and the caller
 * refreshes the list afterwards.
 */
package com.pririren.haimi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.entity.NewsEntity;

import java.util.List;

/**
 * 消息中心列表: 标题、时间、内容
 */
public class NewsAdapter extends BaseAdapter {

	private List<NewsEntity> mData;
	private Activity mContext;

	public NewsAdapter(Activity context) {
		this.mContext = context;
	}

	public void setData(List<NewsEntity> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// Zero rows until setData supplies a non-null list.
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
		ViewHolder holder;
		// Only a freshly inflated row gets a new holder; a recycled row reuses the one in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_item, parent, false);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.news_item_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.news_item_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.news_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(mData.get(position).getTitle());
		holder.tvTime.setText(mData.get(position).getTime());
		// The time is shown as the raw string held in the entity, without parsing or reformatting.
		holder.tvContent.setText(mData.get(position).getContent());
		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
		TextView tvContent;
	}
}
