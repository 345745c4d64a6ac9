/*
 * Adapter for phone-book contacts that expects its list already sorted by sortLetters, so contacts
 * with the same first letter sit together. Each row shows a letter header when it is the first of
 * its group, then the name and phone. It then shows either a status text or an add button, chosen
 * from userAddState. getPositionForSection is public so a letter index can jump to a group, and
 * getView uses it to decide header visibility. Tapping add opens LnFriendDetialActivity for that
 * contact.
 */
package com.pririren.haimi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.hyphenate.easeui.model.LnContactsEntity;
import com.pririren.haimi.R;
import com.pririren.haimi.ui.LnFriendDetialActivity;

import java.util.List;

/**
 * 手机通讯录好友, 按首字母分组
 */
public class LnContactsAdapter extends BaseAdapter {

	private List<LnContactsEntity> mData;
	private Activity mContext;

	public LnContactsAdapter(Activity context) {
		this.mContext = context;
	}

	public void setData(List<LnContactsEntity> data) {
		mData = data;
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

	/** 首字母为section的第一个位置, 没有返回-1 */
	public int getPositionForSection(int section) {
		// Scans linearly from the top, so each call costs time in proportion to the list size, and
		// getView makes one call per row. The char is compared by its code, e.g. section 66
		// matches 'B'.
		for (int i = 0; i < getCount(); i++) {
			String sortLetters = mData.get(i).getSortLetters();
			if (sortLetters != null && sortLetters.length() > 0 && sortLetters.charAt(0) == section) {
				return i;
			}
		}
		// Also returned for an empty or null list.
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ln_contacts_item, parent, false);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.ln_contacts_item_letter);
			holder.tvName = (TextView) convertView.findViewById(R.id.ln_contacts_item_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.ln_contacts_item_phone);
			holder.tvState = (TextView) convertView.findViewById(R.id.ln_contacts_item_state);
			holder.addBtn = (Button) convertView.findViewById(R.id.ln_contacts_item_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LnContactsEntity entity = mData.get(position);

		// 每个字母的第一行显示字母
		String sortLetters = entity.getSortLetters();
		if (sortLetters != null && sortLetters.length() > 0
				&& position == getPositionForSection(sortLetters.charAt(0))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(sortLetters);
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvName.setText(entity.getName());
		holder.tvPhone.setText(entity.getPhone());

		// 0 同意 1待审核 2 拒绝 3等待审核 4 已添加; "haha" 不是用户; 其余为可以添加
		String state = entity.getUserAddState();
		// Both views are reset before the branches, because a recycled row may still show a
		// different contact's state.
		holder.tvState.setVisibility(View.VISIBLE);
		holder.addBtn.setVisibility(View.GONE);
		if ("0".equals(state) || "4".equals(state)) {
			holder.tvState.setText("已添加");
		} else if ("1".equals(state)) {
			holder.tvState.setText("待审核");
		} else if ("2".equals(state)) {
			holder.tvState.setText("已拒绝");
		} else if ("3".equals(state)) {
			holder.tvState.setText("等待审核");
		} else if ("haha".equals(state)) {
			holder.tvState.setVisibility(View.GONE);
		} else {
			// A null state or any unlisted code ends up here and shows the add button.
			holder.tvState.setVisibility(View.GONE);
			holder.addBtn.setVisibility(View.VISIBLE);
		}

		// A new listener is set on every bind, so a recycled button always acts on this row's
		// contact.
		holder.addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LnFriendDetialActivity.class);
				intent.putExtra("username", entity.getUserName());
				intent.putExtra("friendId", entity.getUserId());
				// The detail screen receives a fixed add state of "1" along with the contact's
				// Hyphenate username and id.
				intent.putExtra("addstate", "1");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Cached in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tvLetter;
		TextView tvName;
		TextView tvPhone;
		TextView tvState;
		Button addBtn;
	}
}
