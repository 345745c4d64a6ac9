/*
 * Holds one user's profile as strings and rebuilds the signed-in user's profile from the app's
 * "lnUser" preferences file. The instance part is a plain bean whose setters overwrite fields
 * unchecked. getUserModelFormLocal is the only logic: it creates a new instance on each call and
 * fills it from stored keys, with getString yielding "" for any key not present. Fields it never
 * reads, such as friend_alias and user_logo_80_80, stay null on the returned object.
 */
package com.pririren.haimi.model;

import android.content.Context;
import android.content.SharedPreferences;

public class UserModel {

	private String user_id;
	private String user_name;
	private String user_phone;
	private String user_nick_name;
	private String user_logo;
	private String user_address;
	private String user_signature;
	private String user_type;
	private String user_lastlogin_time;
	private String user_cover;
	private String user_sex;
	private String row_number;
	private String friend_alias;
    private String user_logo_80_80;
    private String user_logo_120_120;
    private String user_logo_480_480;
    /**
     * The two recommend-code fields are separate: this one loads from key user_recommend_code and
     * the next from user_self_recommend_code, so swapping the setters would mix up the two values.
     */
    private String user_recommend_code;//推荐码
    private String user_self_recommend_code;//自己的推荐码
    private String user_qr_code;//二维码
    private String user_push_channel_id;// 手机推送ID
	private String user_emchat_name; //环信用户id
	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getUser_lastlogin_time() {
		return user_lastlogin_time;
	}

	public void setUser_lastlogin_time(String user_lastlogin_time) {
		this.user_lastlogin_time = user_lastlogin_time;
	}

	public String getUser_sex() {
		return user_sex;
	}
	
	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}
	
	public String getUser_cover() {
		return user_cover;
	}
	
	public void setUser_cover(String user_cover) {
		this.user_cover = user_cover;
	}
	
	public String getUser_qr_code() {
		return user_qr_code;
	}

	public void setUser_qr_code(String user_qr_code) {
		this.user_qr_code = user_qr_code;
	}

	public String getUser_push_channel_id() {
		return user_push_channel_id;
	}

	public void setUser_push_channel_id(String user_push_channel_id) {
		this.user_push_channel_id = user_push_channel_id;
	}

	public String getUser_self_recommend_code() {
		return user_self_recommend_code;
	}



	public void setUser_self_recommend_code(String user_self_recommend_code) {
		this.user_self_recommend_code = user_self_recommend_code;
	}

	


	public String getUser_recommend_code() {
		return user_recommend_code;
	}


	public void setUser_recommend_code(String user_recommend_code) {
		this.user_recommend_code = user_recommend_code;
	}

	public String getUser_logo_80_80() {
		return user_logo_80_80;
	}

	public void setUser_logo_80_80(String user_logo_80_80) {
		this.user_logo_80_80 = user_logo_80_80;
	}

	public String getUser_logo_120_120() {
		return user_logo_120_120;
	}
	
	public void setUser_logo_120_120(String user_logo_120_120) {
		this.user_logo_120_120 = user_logo_120_120;
	}
	
	public String getUser_logo_480_480() {
		return user_logo_480_480;
	}
	
	public void setUser_logo_480_480(String user_logo_480_480) {
		this.user_logo_480_480 = user_logo_480_480;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_phone() {
		return user_phone;
	}
	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}
	public String getUser_nick_name() {
		return user_nick_name;
	}
	public void setUser_nick_name(String user_nick_name) {
		this.user_nick_name = user_nick_name;
	}
	public String getUser_logo() {
		return user_logo;
	}
	public void setUser_logo(String user_logo) {
		this.user_logo = user_logo;
	}
	public String getUser_address() {
		return user_address;
	}
	public void setUser_address(String user_address) {
		this.user_address = user_address;
	}
	
	public String getUser_signature() {
		return user_signature;
	}
	public void setUser_signature(String user_signature) {
		this.user_signature = user_signature;
	}
	
	public String getRow_number() {
		return row_number;
	}
	public void setRow_number(String row_number) {
		this.row_number = row_number;
	}
	public String getFriend_alias() {
		return friend_alias;
	}
	public void setFriend_alias(String friend_alias) {
		this.friend_alias = friend_alias;
	}
	/**
	 * Static, so it is shared by every call and reassigned to the same preferences file each time
	 * getUserModelFormLocal runs; no instance method reads it.
	 */
	private static SharedPreferences sharedPreferences;
	/**
	 * Needs a non-null Context to open the file. The returned model is a snapshot, so later writes
	 * to the preferences do not reach it; for example, if user_sex was never saved, getUser_sex()
	 * returns "" rather than null.
	 */
	public static UserModel getUserModelFormLocal(Context mcontext){
		UserModel usermodel=new UserModel();
		sharedPreferences = mcontext.getSharedPreferences("lnUser", Context.MODE_PRIVATE);
 		String user_cover=sharedPreferences.getString("user_cover", "");
 		// The 120x120 logo is read from the key user_logo_thumb, not from a key matching the field
 		// name, so writers must use that key for the thumbnail to load.
 		String user_logo_120_120=sharedPreferences.getString("user_logo_thumb", "");
 		String user_nick_name=sharedPreferences.getString("user_nick_name", "");

 		
 		usermodel.setUser_cover(user_cover);
 		usermodel.setUser_logo_120_120(user_logo_120_120);
 		usermodel.setUser_nick_name(user_nick_name);

		usermodel.setUser_id(sharedPreferences.getString("user_id", ""));
		usermodel.setUser_name(sharedPreferences.getString("user_name", ""));
		usermodel.setUser_phone(sharedPreferences.getString("user_phone", ""));
		usermodel.setUser_type(sharedPreferences.getString("user_type", ""));
		usermodel.setUser_lastlogin_time(sharedPreferences.getString("user_lastlogin_time", ""));
		usermodel.setUser_logo(sharedPreferences.getString("user_logo", ""));
		usermodel.setUser_sex(sharedPreferences.getString("user_sex", ""));
		usermodel.setUser_address(sharedPreferences.getString("user_address", ""));
		usermodel.setUser_signature(sharedPreferences.getString("user_signature", ""));
		// user_cover is read again here with the same key as above, so the earlier set is
		// overwritten with the same value and dropping either line leaves the result unchanged.
		usermodel.setUser_cover(sharedPreferences.getString("user_cover", ""));
		usermodel.setUser_qr_code(sharedPreferences.getString("user_qr_code", ""));
		usermodel.setUser_push_channel_id(sharedPreferences.getString("user_push_channel_id", ""));
		usermodel.setUser_self_recommend_code(sharedPreferences.getString("user_self_recommend_code", ""));
		usermodel.setUser_recommend_code(sharedPreferences.getString("user_recommend_code", ""));
		usermodel.setRow_number(sharedPreferences.getString("row_number", ""));
		usermodel.setUser_logo_480_480(sharedPreferences.getString("user_logo_480_480", ""));
		// Each value is read on its own, so a partly written preferences file yields a model with
		// some fields filled and the rest set to "".
		usermodel.setUser_emchat_name(sharedPreferences.getString("user_emchat_name", ""));

		return usermodel;
	}

	public String getUser_emchat_name() {
		return user_emchat_name;
	}

	public void setUser_emchat_name(String user_emchat_name) {
		this.user_emchat_name = user_emchat_name;
	}
}
