/*
 * Immutable title-and-content pair, set once in the constructor and read by CompanyNewsAdapter.
 */
package com.pririren.haimi.entity;

/** 生活服务的消息 */
public class CompanyNewsEntity {

	private String title;
	private String content;

	public CompanyNewsEntity(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
