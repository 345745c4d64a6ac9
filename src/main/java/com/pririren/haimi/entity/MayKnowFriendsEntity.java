package com.pririren.haimi.entity;

/** 可能认识的人 */
public class MayKnowFriendsEntity {

	private String userId;
	private String userAddress;
	private String userLogo;
	private String userNickName;
	private String userPhone;
	private String userSignature;
	private String userEmchatName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserSignature() {
		return userSignature;
	}

	public void setUserSignature(String userSignature) {
		this.userSignature = userSignature;
	}

	public String getUserEmchatName() {
		return userEmchatName;
	}

	public void setUserEmchatName(String userEmchatName) {
		this.userEmchatName = userEmchatName;
	}
}
