/*
 * Data holder for one comment on a post, with snake_case fields and accessors. The nested user
 * carries the commenter's profile, which CommitAdapter reads for the display name. A null user
 * makes that row show only the comment text.
 */
package com.pririren.haimi.model;

import com.hyphenate.easeui.model.LnContactsEntity;

/** 动态的评论 */
public class CommentModel {

	private String community_comment_id;
	private String user_id;
	private String comment_content;
	private String create_time;
	private String row_number;
	/**
	 * May be null; CommitAdapter checks it before reading the name.
	 */
	private LnContactsEntity user;

	public String getCommunity_comment_id() {
		return community_comment_id;
	}

	public void setCommunity_comment_id(String community_comment_id) {
		this.community_comment_id = community_comment_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getRow_number() {
		return row_number;
	}

	public void setRow_number(String row_number) {
		this.row_number = row_number;
	}

	public LnContactsEntity getUser() {
		return user;
	}

	public void setUser(LnContactsEntity user) {
		this.user = user;
	}
}
