/*
 * Data holder for one like on a post. LikeAdapter reads only the nested user to show a name, and a
 * null user gives an empty row.
 */
package com.pririren.haimi.model;

import com.hyphenate.easeui.model.LnContactsEntity;

/** 动态的赞 */
public class LikeModel {

	private String user_id;
	/**
	 * A primitive int, so it reads 0 when never set.
	 */
	private int islick;
	private String create_time;
	private LnContactsEntity user;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getIslick() {
		return islick;
	}

	public void setIslick(int islick) {
		this.islick = islick;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public LnContactsEntity getUser() {
		return user;
	}

	public void setUser(LnContactsEntity user) {
		this.user = user;
	}
}
