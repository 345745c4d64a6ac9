// Stand-in for the Hyphenate IM SDK's message: a text sent from one user to another.
package com.hyphenate.chat;

public class EMMessage {
	final String from;
	final String to;
	private final String text;

	EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}
}
