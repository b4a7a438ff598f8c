/*
 * A banner record made of string fields, each with a getter and a setter. Being Serializable lets
 * a Banner travel in an Intent extra or a Bundle.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class Banner implements Serializable {

	private String title;
	private String image;
	private String link_url;
	private String category;
	private String correlate;
	private String dance_id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCorrelate() {
		return correlate;
	}

	public void setCorrelate(String correlate) {
		this.correlate = correlate;
	}

	public String getDance_id() {
		return dance_id;
	}

	public void setDance_id(String dance_id) {
		this.dance_id = dance_id;
	}
}
