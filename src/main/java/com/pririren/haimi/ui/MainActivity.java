/*
 * Hosts the main screen with three bottom tabs. selectTab is the single switch: it hides both
 * fragments, shows or lazily adds the one for the chosen index, and swaps between the fragment
 * container and the friends panel of shortcut links. Fragments are tagged when added. After the
 * activity is recreated, onCreate finds the restored instances by tag instead of adding
 * duplicates.
 */
package com.pririren.haimi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.fragment.FriendsFragment;
import com.pririren.haimi.fragment.PersonalFragment;

/**
 * 主页面: 底部三个标签 动态 / 好友 / 我
 */
public class MainActivity extends BaseActivity {

	private TextView tv_tab_post;//动态
	private TextView tv_tab_friends;//好友
	private TextView tv_tab_me;//我
	private LinearLayout lnl_friends_panel;//好友面板
	private TextView tv_new_friends;
	private TextView tv_add_friends;
	private TextView tv_phone_contacts;
	/**
	 * Null until its tab is first selected or until it is restored by tag.
	 */
	private Fragment friendsFragment;
	private Fragment personalFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 页面重建时 fragment 已由系统恢复
		friendsFragment = getSupportFragmentManager().findFragmentByTag("friends");
		personalFragment = getSupportFragmentManager().findFragmentByTag("personal");
		findViews();
		setLinster();
		// Runs on recreation too; fragments found by tag are shown or hidden, not added again.
		selectTab(0);
	}

	private void findViews() {
		tv_tab_post = (TextView) findViewById(R.id.tv_tab_post);
		tv_tab_friends = (TextView) findViewById(R.id.tv_tab_friends);
		tv_tab_me = (TextView) findViewById(R.id.tv_tab_me);
		lnl_friends_panel = (LinearLayout) findViewById(R.id.lnl_friends_panel);
		tv_new_friends = (TextView) findViewById(R.id.tv_new_friends);
		tv_add_friends = (TextView) findViewById(R.id.tv_add_friends);
		tv_phone_contacts = (TextView) findViewById(R.id.tv_phone_contacts);
	}

	private void setLinster() {
		tv_tab_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
		tv_tab_friends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});
		tv_tab_me.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(2);
			}
		});
		tv_new_friends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, NewFriendsMsgActivity.class));
			}
		});
		tv_add_friends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, AddFriendsActivity.class));
			}
		});
		tv_phone_contacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, LnContactsActivity.class));
			}
		});
	}

	/** 0 动态, 1 好友, 2 我 */
	private void selectTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Hiding both first leaves at most one fragment visible after the switch.
		if (friendsFragment != null) {
			ft.hide(friendsFragment);
		}
		if (personalFragment != null) {
			ft.hide(personalFragment);
		}
		// Index 0 shows the fragment tagged "friends". Index 1 adds no fragment and relies on the
		// panel below.
		if (index == 0) {
			if (friendsFragment == null) {
				friendsFragment = new FriendsFragment();
				// The tag must match the findFragmentByTag lookup in onCreate.
				ft.add(R.id.main_container, friendsFragment, "friends");
			} else {
				ft.show(friendsFragment);
			}
		} else if (index == 2) {
			if (personalFragment == null) {
				personalFragment = new PersonalFragment();
				ft.add(R.id.main_container, personalFragment, "personal");
			} else {
				ft.show(personalFragment);
			}
		}
		// commit is asynchronous, but the visibility changes below act on views directly and take
		// effect at once.
		ft.commit();
		// For index 1 the container is hidden and the panel shown, so selectTab(1) leaves both
		// fragments hidden and only the panel visible.
		lnl_friends_panel.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.main_container).setVisibility(index == 1 ? View.GONE : View.VISIBLE);
		// The selected tab's text is red and the others are gray.
		tv_tab_post.setTextColor(index == 0 ? Color.RED : Color.GRAY);
		tv_tab_friends.setTextColor(index == 1 ? Color.RED : Color.GRAY);
		tv_tab_me.setTextColor(index == 2 ? Color.RED : Color.GRAY);
	}
}
