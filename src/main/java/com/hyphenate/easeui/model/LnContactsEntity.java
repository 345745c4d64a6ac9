/*
 * Plain data holder for one person as the app lists, caches and displays them. Every field is a
 * nullable String with a plain getter and setter, and nothing is checked or derived. UserDao
 * stores thirteen of these fields in its users table in a fixed column order. sortLetters and
 * friendFromType are not among those columns, so they are lost when an entity goes through that
 * table. LnContactsAdapter reads sortLetters to group rows and userAddState to pick each row's
 * status.
 */
package com.hyphenate.easeui.model;

/**
 * 联系人（好友、好友申请、通讯录联系人）
 * userName 为环信账号，name 为姓名或通讯录中的名字
 */
public class LnContactsEntity {

	private String userId;
	private String userName;
	private String name;
	private String phone;
	private String userNickName;
	private String userLogo;
	private String userBigLogo;
	/**
	 * When non-empty, CommitAdapter and LikeAdapter show this in place of userNickName.
	 */
	private String friendAlias;
	/**
	 * Held as a string code. LnContactsAdapter shows "0" and "4" as already added, and
	 * UserDao.saveContactList deletes stored rows whose value is "0" before saving a new list.
	 */
	private String userAddState;
	private String userSex;
	private String userAddress;
	private String userSignature;
	private String cover;
	/**
	 * Only the first character is used for grouping; a null or empty value means the row never
	 * shows a letter header.
	 */
	private String sortLetters;
	private String friendFromType;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public String getUserBigLogo() {
		return userBigLogo;
	}

	public void setUserBigLogo(String userBigLogo) {
		this.userBigLogo = userBigLogo;
	}

	public String getFriendAlias() {
		return friendAlias;
	}

	public void setFriendAlias(String friendAlias) {
		this.friendAlias = friendAlias;
	}

	public String getUserAddState() {
		return userAddState;
	}

	public void setUserAddState(String userAddState) {
		this.userAddState = userAddState;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getUserSignature() {
		return userSignature;
	}

	public void setUserSignature(String userSignature) {
		this.userSignature = userSignature;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getFriendFromType() {
		return friendFromType;
	}

	public void setFriendFromType(String friendFromType) {
		this.friendFromType = friendFromType;
	}
}
