/*
 * A video's url and its image, each with a getter and a setter; both are null until set.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class Video implements Serializable {

	private String url;
	private String img;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
