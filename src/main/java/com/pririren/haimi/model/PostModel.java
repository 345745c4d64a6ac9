/*
 * Data holder for one post, with snake_case accessors that match its fields, carrying the author,
 * text, media URLs and nested comment and like lists. The list getters create and store an empty
 * list when the field is null. Callers can therefore iterate or append without null checks, and
 * what they add stays on the post. The Bitmap thumbnail carries fastjson's JSONField marking, so
 * the library neither writes nor reads it and a local bitmap never enters the serialized form.
 */
package com.pririren.haimi.model;

import android.graphics.Bitmap;
import com.alibaba.fastjson.annotation.JSONField;
import com.hyphenate.easeui.model.LnContactsEntity;
import java.util.ArrayList;
import java.util.List;

/** 海广场的一条动态 */
public class PostModel {

	private String community_id;
	private String user_id;
	private String create_time;
	private String community_type;
	private String community_video_url;
	private String community_look_state;
	private String community_content;
	private String community_address;
	private String community_phone_type;
	private String community_lastread_time;
	private List<String> images;
	private List<String> images_120_120;
	private LnContactsEntity user;
	private List<CommentModel> comment;
	private List<LikeModel> like;

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getCommunity_type() {
		return community_type;
	}

	public void setCommunity_type(String community_type) {
		this.community_type = community_type;
	}

	public String getCommunity_video_url() {
		return community_video_url;
	}

	public void setCommunity_video_url(String community_video_url) {
		this.community_video_url = community_video_url;
	}

	public String getCommunity_look_state() {
		return community_look_state;
	}

	public void setCommunity_look_state(String community_look_state) {
		this.community_look_state = community_look_state;
	}

	public String getCommunity_content() {
		return community_content;
	}

	public void setCommunity_content(String community_content) {
		this.community_content = community_content;
	}

	public String getCommunity_address() {
		return community_address;
	}

	public void setCommunity_address(String community_address) {
		this.community_address = community_address;
	}

	public String getCommunity_phone_type() {
		return community_phone_type;
	}

	public void setCommunity_phone_type(String community_phone_type) {
		this.community_phone_type = community_phone_type;
	}

	public String getCommunity_lastread_time() {
		return community_lastread_time;
	}

	public void setCommunity_lastread_time(String community_lastread_time) {
		this.community_lastread_time = community_lastread_time;
	}

	public List<String> getImages() {
		// Even after setImages(null), this returns a new empty list, and later calls return that
		// same list until a setter replaces it.
		if (images == null) {
			images = new ArrayList<String>();
		}
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public List<String> getImages_120_120() {
		// Same lazy rule as getImages: a null field becomes a stored empty list.
		if (images_120_120 == null) {
			images_120_120 = new ArrayList<String>();
		}
		return images_120_120;
	}

	public void setImages_120_120(List<String> images_120_120) {
		this.images_120_120 = images_120_120;
	}

	/**
	 * Unlike the lists, the author is not created on demand and may be null.
	 */
	public LnContactsEntity getUser() {
		return user;
	}

	public void setUser(LnContactsEntity user) {
		this.user = user;
	}

	public List<CommentModel> getComment() {
		// Created and kept on first access, so comments appended by a caller stay attached to this
		// post.
		if (comment == null) {
			comment = new ArrayList<CommentModel>();
		}
		return comment;
	}

	public void setComment(List<CommentModel> comment) {
		this.comment = comment;
	}

	public List<LikeModel> getLike() {
		// Same lazy rule: a null field becomes a stored empty list that later calls share.
		if (like == null) {
			like = new ArrayList<LikeModel>();
		}
		return like;
	}

	public void setLike(List<LikeModel> like) {
		this.like = like;
	}

	/** 本地生成的视频缩略图，不参与序列化 */
	@JSONField(serialize = false, deserialize = false)
	private Bitmap videoImg;

	/**
	 * The getter carries the same marking because fastjson also finds properties through getters;
	 * without it, serialization would try to write the bitmap.
	 */
	@JSONField(serialize = false, deserialize = false)
	public Bitmap getVideoImg() {
		// May be null, so callers check it before drawing.
		return videoImg;
	}
}
