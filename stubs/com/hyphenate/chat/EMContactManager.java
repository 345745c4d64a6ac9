// Stand-in for the Hyphenate IM SDK's contact manager: friend requests, contacts and black lists kept in memory.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EMContactManager {
	private final EMClient client;
	private final Map<String, Set<String>> contacts = new HashMap<>();
	private final Map<String, Set<String>> requests = new HashMap<>();
	private final Map<String, Set<String>> blackLists = new HashMap<>();

	EMContactManager(EMClient client) {
		this.client = client;
	}

	private static Set<String> of(Map<String, Set<String>> map, String user) {
		return map.computeIfAbsent(user, k -> new HashSet<>());
	}

	/** Asks username to become the logged-in user's contact. */
	public synchronized void addContact(String username, String reason) throws HyphenateException {
		of(requests, username).add(client.requireUser(username));
	}

	public synchronized void acceptInvitation(String username) throws HyphenateException {
		String me = client.requireUser(username);
		of(requests, me).remove(username);
		of(contacts, me).add(username);
		of(contacts, username).add(me);
	}

	public synchronized void declineInvitation(String username) throws HyphenateException {
		of(requests, client.requireUser(username)).remove(username);
	}

	public synchronized void deleteContact(String username) throws HyphenateException {
		String me = client.requireUser(username);
		of(contacts, me).remove(username);
		of(contacts, username).remove(me);
	}

	public synchronized void addUserToBlackList(String username, boolean both) throws HyphenateException {
		of(blackLists, client.requireUser(username)).add(username);
	}

	synchronized boolean blocked(String a, String b) {
		return of(blackLists, a).contains(b) || of(blackLists, b).contains(a);
	}
}
