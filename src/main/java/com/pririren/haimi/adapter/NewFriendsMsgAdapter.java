/*
 * Lists incoming friend requests and lets the user accept or refuse each one. Each row's buttons
 * and status label are chosen from the entity's add-state code. Accepting or refusing both call
 * addFriends, which posts the decision with the stored session values and, on a status of 1,
 * writes the new code back into the shared list and redraws. An accept also tells the chat SDK's
 * contact manager to accept the invitation. A successful accept saves the contact locally and sets
 * the "Refresh" flag in the lnUser preferences.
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

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.model.LnContactsEntity;
import com.hyphenate.exceptions.HyphenateException;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.db.UserDao;
import com.pririren.haimi.ui.LnFriendDetialActivity;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsMsgAdapter extends BaseAdapter {

	private List<LnContactsEntity> mData;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private SharedPreferences sharedPreferences;
	private Activity context;

	public NewFriendsMsgAdapter(Activity context) {
		this.context = context;
		sharedPreferences = this.context.getSharedPreferences("lnUser", Context.MODE_PRIVATE);
	}

	public void setData(final List<LnContactsEntity> data) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.ln_new_friends_msg_adapter, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.ln_contacts_name);
			holder.aboutView = (TextView) convertView
					.findViewById(R.id.ln_contacts_nickname);
			holder.addStateView = (TextView) convertView
					.findViewById(R.id.ln_contacts_addstate);
			holder.logoView = (ImageView) convertView
					.findViewById(R.id.ln_contacts_logo);
			holder.addBtn = (ImageView) convertView
					.findViewById(R.id.ln_contacts_add);
			holder.refuseBtn = (Button) convertView
					.findViewById(R.id.ln_contacts_refuse);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameView.setText(mData.get(position).getUserNickName());
		holder.aboutView.setText(mData.get(position).getFriendFromType());

		// 需要判断用户的添加装态进行对比显示
		// 0 同意 1待审核(同意或拒绝) 2 拒绝 3等待审核 4 已添加
		if (mData.get(position).getUserAddState() == null) {
			// A null code is shown the same way as codes 0 and 4: both buttons are hidden and the
			// label reads "已添加".
			holder.addBtn.setVisibility(View.GONE);
			holder.refuseBtn.setVisibility(View.GONE);
			holder.addStateView.setVisibility(View.VISIBLE);
			holder.addStateView.setText("已添加");
		} else if (mData.get(position).getUserAddState().equals("0")) {
			// "已添加"
			holder.addBtn.setVisibility(View.GONE);
			holder.refuseBtn.setVisibility(View.GONE);
			holder.addStateView.setVisibility(View.VISIBLE);
			holder.addStateView.setText("已添加");
		} else if (mData.get(position).getUserAddState().equals("1")) {
			// -"同意"或"拒绝按键可点击"
			holder.addBtn.setVisibility(View.VISIBLE);
			// Code 1 is the only state that shows the accept and refuse controls and hides the
			// text label.
			holder.refuseBtn.setVisibility(View.VISIBLE);
			holder.addStateView.setVisibility(View.GONE);
		} else if (mData.get(position).getUserAddState().equals("2")) {
			// -"已拒绝"
			holder.addBtn.setVisibility(View.GONE);
			holder.refuseBtn.setVisibility(View.GONE);
			holder.addStateView.setVisibility(View.VISIBLE);
			holder.addStateView.setText("已拒绝");
		} else if (mData.get(position).getUserAddState().equals("3")) {
			// -"等式审核"
			holder.addBtn.setVisibility(View.GONE);
			holder.refuseBtn.setVisibility(View.GONE);
			holder.addStateView.setVisibility(View.VISIBLE);
			holder.addStateView.setText("等待审核");
		} else if (mData.get(position).getUserAddState().equals("4")) {
			// -"已添加"
			holder.addBtn.setVisibility(View.GONE);
			holder.refuseBtn.setVisibility(View.GONE);
			holder.addStateView.setVisibility(View.VISIBLE);
			holder.addStateView.setText("已添加");
		}

		ZApplication.setImage(mData.get(position).getUserLogo(),
				holder.logoView, true, null);

		// Listeners are reattached on every bind so that each one captures the position of the
		// item now shown in this row.
		holder.addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ToastUtils.ToastShortMessage(context, "同意");
				// addFriends posts asynchronously, so the chat SDK accept below runs before the
				// server has answered; an exception from it is only printed and does not undo the
				// server request.
				addFriends(position, "0");

				try {
					// 同意好友申请
					EMClient.getInstance()
							.contactManager()
							.acceptInvitation((mData.get(position).getUserName()));
				} catch (HyphenateException e) {
					e.printStackTrace();
				}

			}
		});
		holder.refuseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addFriends(position, "2");
				try {
					EMClient.getInstance().contactManager()
							.declineInvitation((mData.get(position).getUserName()));
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
			}
		});
		holder.logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						LnFriendDetialActivity.class);
				intent.putExtra("username", mData.get(position).getUserName());
				intent.putExtra("friendId", mData.get(position).getUserId());
				// The addstate extra is remapped for the detail screen: null or "0" sends "0", "1"
				// sends "2", and every other code sends "1"; for example a row in code 3 opens
				// with "1".
				if (mData.get(position).getUserAddState() == null
						|| mData.get(position).getUserAddState().equals("0")) {
					// 如果审核状态为0已添加
					intent.putExtra("addstate", "0");
				} else if (mData.get(position).getUserAddState().equals("1")) {
					// 如果审核状态为1被添加
					intent.putExtra("addstate", "2");
				} else {
					// 其余为可以添加状态
					intent.putExtra("addstate", "1");
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Static holder with no outer reference; addBtn is an ImageView while refuseBtn is a Button,
	 * matching the casts in getView.
	 */
	private static class ViewHolder {
		TextView nameView;
		TextView aboutView;
		TextView addStateView;
		ImageView logoView;
		ImageView addBtn;
		Button refuseBtn;

	}

	/**
	 * Sends the accept ("0") or refuse ("2") decision for the request at position. The session
	 * fields come from the lnUser preferences and fall back to empty strings when missing, and the
	 * alias sent is the entity's name.
	 */
	private void addFriends(final int position, final String state) {
		LLog.d("好友审核", position+"||"+state);
		
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier",
				sharedPreferences.getString("identifier", ""));
		params.put("apply_user_id", mData.get(position).getUserId());
		// 0 同意 2 拒绝
		params.put("friend_state", state);
		params.put("friend_answer_msg", "");
		params.put("friend_alias", mData.get(position).getName());

		mClient.post("https://api.example/index.php?s=/User/Friend/post_apply_state", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// Any transport failure shows the same network error toast and leaves the
						// row's state unchanged.
						ToastUtils.ToastShortMessage(context, "网络链接异常!");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						LLog.d("返回数据", result);
						try {
							JSONObject response = new JSONObject(result);
							// optInt returns 0 when status is missing, so a reply without it is
							// handled as a failure, and its msg, or an empty string, is shown in a
							// toast.
							int status = response.optInt("status");
							String msg = response.optString("msg");
							if (status == 1) {
								// Writing the code into the list entity is what makes the
								// following redraw switch this row to its new state; for instance
								// "2" then shows "已拒绝".
								mData.get(position).setUserAddState(state);
								if (state.equals("0")) {
									LLog.d("保存一个联系人", "保存一个联系人");
									// 保存一个联系人到本地
									UserDao userDao = new UserDao();
									mData.get(position).setUserAddState("0");
									// Only an accept stores the contact through UserDao, after its
									// code has been set to "0" so that the saved entity is marked
									// as added.
									userDao.saveContact(mData.get(position));

									SharedPreferences.Editor editor = sharedPreferences
											.edit();
									editor.putString("Refresh", "yes");
									// commit writes the flag synchronously, before the redraw.
									editor.commit();
								}
								notifyDataSetChanged();

							} else {
								ToastUtils.ToastShortMessage(context, msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
