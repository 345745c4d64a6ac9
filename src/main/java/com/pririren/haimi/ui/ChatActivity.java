/*
 * Opens a chat with the user named by the "userId" extra. The title shows that contact's alias,
 * then their nickname, then the raw id. An EaseChatFragment is added with the activity's extras as
 * its arguments.
 */
package com.pririren.haimi.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.hyphenate.easeui.model.LnContactsEntity;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.pririren.haimi.R;
import com.pririren.haimi.utils.LnContactsEntityUtils;

/**
 * 聊天页面: extra "userId" 对方的环信用户名
 */
public class ChatActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// 标题: 备注名, 没有备注用昵称, 都没有用环信用户名
		String userId = getIntent().getStringExtra("userId");
		LnContactsEntity user = LnContactsEntityUtils.getUserInfo(userId);
		// An unknown contact yields null here, which falls through to userId below; a contact with
		// no alias but a nickname gets the nickname.
		String name = user == null ? null : TextUtils.isEmpty(user.getFriendAlias()) ? user.getUserNickName() : user.getFriendAlias();
		tv_title.setText(TextUtils.isEmpty(name) ? userId : name);
		// 页面重建时 fragment 已由系统恢复
		if (savedInstanceState == null) {
			EaseChatFragment chatFragment = new EaseChatFragment();
			chatFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.chat_container, chatFragment).commit();
		}
	}
}
