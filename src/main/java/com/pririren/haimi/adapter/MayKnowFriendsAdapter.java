/*
 * Binds a list of suggested users to list rows, showing nickname, signature, user id and avatar,
 * with an add button that opens the friend detail screen. The owning Activity supplies the list
 * through setData, and the list view then calls getCount and getView. Rows are recycled through a
 * ViewHolder kept in each view's tag, and every bind re-reads the entity at that position.
 */
package com.pririren.haimi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.entity.MayKnowFriendsEntity;
import com.pririren.haimi.ui.LnFriendDetialActivity;
import com.loopj.android.http.AsyncHttpClient;

import java.util.List;

public class MayKnowFriendsAdapter extends BaseAdapter {

	private List<MayKnowFriendsEntity> mData;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private SharedPreferences sharedPreferences;
	private Activity mContext;

	public MayKnowFriendsAdapter(Activity context) {
		this.mContext = context;
		sharedPreferences = this.mContext.getSharedPreferences("lnUser", Context.MODE_PRIVATE);
	}

	public void setData(final List<MayKnowFriendsEntity> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// Returns 0 until setData has been given a non-null list, so the list view asks for no
		// rows before data arrives.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; recycled rows reuse the holder
		// stored in their tag, so each row does its findViewById calls once.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.may_know_friends_adapter, null);
			holder.tvPhone = (TextView) convertView
					.findViewById(R.id.my_friends_adapter_tv_phone);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.my_friends_adapter_tv_nickname);
			holder.tvUserId = (TextView) convertView
					.findViewById(R.id.my_friends_adapter_tv_id);
			holder.imgLogo = (ImageView) convertView
					.findViewById(R.id.my_friends_adapter_img_logo);
			holder.addBtn = (Button) convertView
					.findViewById(R.id.my_friends_adapter_btn_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvPhone.setText(mData.get(position).getUserNickName());
		if ((mData.get(position).getUserSignature()).length() == 0) {
			holder.tvNickName.setText("");
		} else {
			holder.tvNickName.setText(mData.get(position).getUserSignature());
		}
		holder.tvUserId.setText(mData.get(position).getUserId());
		final String logo = mData.get(position).getUserLogo();
		// A logo of "0", or of three characters or fewer, goes to setImage with null in place of
		// the address; for example "abc" has length 3 and takes the null branch, while any longer
		// string is passed on.
		if (logo.equals("0") || logo.length() <= 3) {
			ZApplication.setImage(null, holder.imgLogo, true, null);
		} else {
			ZApplication.setImage(logo, holder.imgLogo, true, null);
		}
		// A new listener is set on every bind because a recycled row would otherwise keep the
		// listener, and the captured position, of the item it showed before.
		holder.addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,
						LnFriendDetialActivity.class);
				intent.putExtra("username", mData.get(position)
						.getUserEmchatName());
				intent.putExtra("friendId", mData.get(position).getUserId());
				intent.putExtra("addstate", "1");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tvPhone;
		TextView tvNickName;
		TextView tvUserId;
		ImageView imgLogo;
		Button addBtn;
	}
}
