/*
 * Adapter for a points history. It binds each record's description, time and score strings to
 * three text views in a recycled row. Data arrives through setData, and the caller refreshes the
 * list afterwards.
 */
package com.pririren.haimi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.entity.MyPointsEntity;

import java.util.List;

/**
 * 积分记录: 说明、时间、积分
 */
public class MyPointsAdapter extends BaseAdapter {

	private List<MyPointsEntity> mData;
	private Activity mContext;

	public MyPointsAdapter(Activity context) {
		this.mContext = context;
	}

	public void setData(List<MyPointsEntity> data) {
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
		// A holder is made once per inflated row and kept as its tag; a reused row gets it back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_points_item, parent, false);
			holder.tvAbout = (TextView) convertView.findViewById(R.id.my_points_item_about);
			holder.tvTime = (TextView) convertView.findViewById(R.id.my_points_item_time);
			holder.tvScore = (TextView) convertView.findViewById(R.id.my_points_item_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvAbout.setText(mData.get(position).getAbout());
		holder.tvTime.setText(mData.get(position).getTime());
		// score is a String, so it is shown exactly as stored, sign included, with no number
		// formatting.
		holder.tvScore.setText(mData.get(position).getScore());
		return convertView;
	}

	/**
	 * Holds the three views of one row, so rebinding skips findViewById.
	 */
	private class ViewHolder {
		TextView tvAbout;
		TextView tvTime;
		TextView tvScore;
	}
}
