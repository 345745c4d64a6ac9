// Stand-in for the Hyphenate IM SDK's group manager: this app has no groups.
package com.hyphenate.chat;

public class EMGroupManager {
	public void loadAllGroups() {
	}
}
