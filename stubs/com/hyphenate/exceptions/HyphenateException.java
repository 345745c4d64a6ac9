// Stand-in for the Hyphenate IM SDK's checked exception, thrown when a contact call fails.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
	public HyphenateException(String message) {
		super(message);
	}
}
