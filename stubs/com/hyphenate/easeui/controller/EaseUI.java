// Stand-in for the EaseUI kit's controller: holds the provider that looks contacts up by IM name.
package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.model.LnContactsEntity;

public class EaseUI {
	private static final EaseUI instance = new EaseUI();
	private LnContactsEntityProfileProvider userProvider;

	public static EaseUI getInstance() {
		return instance;
	}

	public void setUserProfileProvider(LnContactsEntityProfileProvider userProvider) {
		this.userProvider = userProvider;
	}

	public LnContactsEntityProfileProvider getUserProfileProvider() {
		return userProvider;
	}

	public interface LnContactsEntityProfileProvider {
		LnContactsEntity getUser(String username);
	}
}
