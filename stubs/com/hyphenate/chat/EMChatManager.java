// Stand-in for the Hyphenate IM SDK's chat manager: text messages kept in memory for every user of this process.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {
	private final EMClient client;
	private final List<EMMessage> messages = new ArrayList<>();

	EMChatManager(EMClient client) {
		this.client = client;
	}

	/** Conversations are already in memory. */
	public void loadAllConversations() {
	}

	/** Sends a text from the logged-in user to username; refused when either has black-listed the other. */
	public synchronized EMMessage sendTextMessage(String username, String text) throws HyphenateException {
		String me = client.requireUser(username);
		if (text == null || text.trim().isEmpty()) {
			throw new HyphenateException("empty message");
		}
		if (client.contactManager().blocked(me, username)) {
			throw new HyphenateException("user is in the black list");
		}
		EMMessage message = new EMMessage(me, username, text);
		messages.add(message);
		return message;
	}

	/** The messages between the logged-in user and username, oldest first. */
	public synchronized List<EMMessage> getConversation(String username) {
		String me = client.getCurrentUser();
		List<EMMessage> list = new ArrayList<>();
		for (EMMessage m : messages) {
			if (me != null && (me.equals(m.from) && m.to.equals(username) || me.equals(m.to) && m.from.equals(username))) {
				list.add(m);
			}
		}
		return list;
	}
}
