/*
 * Carries share text, a link and an image read from JSON. Gson fills the private fields directly,
 * so the class has only getters.
 */
package com.evvazo.longzhidui.bean;

/**
 * 网页要分享的内容，由 Gson 从 JSON（title、content、url、img）读出
 */
public class ShareBean {

	private String title;
	private String content;
	private String url;
	private String img;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getImg() {
		return img;
	}
}
