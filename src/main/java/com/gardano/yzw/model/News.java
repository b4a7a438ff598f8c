/*
 * Holds one news item as six strings, each with a setter. new_id and addtime have no getter, so no
 * method here reads them back once set.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class News implements Serializable {

	private String new_id;
	private String title;
	private String introduction;
	private String image_url;
	private String html_url;
	/**
	 * addtime is kept as plain text; nothing here parses it or checks its format.
	 */
	private String addtime;

	public void setNew_id(String new_id) {
		this.new_id = new_id;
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

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getHtml_url() {
		return html_url;
	}

	public void setHtml_url(String html_url) {
		this.html_url = html_url;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
