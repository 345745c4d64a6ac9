// Stand-in for the Hyphenate IM SDK's client: an in-process IM account with in-memory contacts and messages.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

public class EMClient {
	private static final EMClient instance = new EMClient();
	private final EMChatManager chatManager = new EMChatManager(this);
	private final EMContactManager contactManager = new EMContactManager(this);
	private final EMGroupManager groupManager = new EMGroupManager();
	private volatile String currentUser;

	public static EMClient getInstance() {
		return instance;
	}

	/** Succeeds for a non-empty name and password; the callback runs on the calling thread. */
	public void login(String username, String password, EMCallBack callback) {
		if (username == null || username.trim().isEmpty()) {
			callback.onError(101, "invalid user name");
		} else if (password == null || password.trim().isEmpty()) {
			callback.onError(102, "invalid password");
		} else {
			currentUser = username;
			callback.onSuccess();
		}
	}

	public void logout(boolean unbindToken, EMCallBack callback) {
		currentUser = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The logged-in name, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	public boolean updateCurrentUserNick(String nick) {
		return currentUser != null && nick != null;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMContactManager contactManager() {
		return contactManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	String requireUser(String other) throws HyphenateException {
		String me = currentUser;
		if (me == null) {
			throw new HyphenateException("not logged in");
		}
		if (other == null || other.trim().isEmpty() || other.equals(me)) {
			throw new HyphenateException("invalid user name: " + other);
		}
		return me;
	}
}
