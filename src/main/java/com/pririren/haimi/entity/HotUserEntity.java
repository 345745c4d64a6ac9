/*
 * Data holder for a hot user: the name that HotUserAdapter shows, plus the user's id and a chat
 * name, all nullable strings.
 */
package com.pririren.haimi.entity;

/** 热门用户 */
public class HotUserEntity {

	private String name;
	private String userId;
	private String chatName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}
}
