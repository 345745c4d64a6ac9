/*
 * Data holder for one points record. score, time and about stay strings, and MyPointsAdapter shows
 * them exactly as stored.
 */
package com.pririren.haimi.entity;

/** 积分记录 */
public class MyPointsEntity {

	private String score;
	private String time;
	private String about;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}
}
