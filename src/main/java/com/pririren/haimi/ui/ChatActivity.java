package com.pririren.haimi.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.hyphenate.easeui.ui.EaseChatFragment;
import com.pririren.haimi.R;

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
		tv_title.setText(getIntent().getStringExtra("userId"));
		// 页面重建时 fragment 已由系统恢复
		if (savedInstanceState == null) {
			EaseChatFragment chatFragment = new EaseChatFragment();
			chatFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.chat_container, chatFragment).commit();
		}
	}
}
