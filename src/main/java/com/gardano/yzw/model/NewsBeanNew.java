package com.gardano.yzw.model;

import java.io.Serializable;

public class NewsBeanNew implements Serializable {

	private String news_id;
	private String title;
	private String introduction;
	private String image_url;
	private String html_url;
	private String addtime;
	/**
	 * Set by the list, not the server: 1 marks the only article of a group, 2 the first of several.
	 */
	private int nShowType;

	public String getNews_id() {
		return news_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getHtml_url() {
		return html_url;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public int getnShowType() {
		return nShowType;
	}

	public void setnShowType(int nShowType) {
		this.nShowType = nShowType;
	}
}
