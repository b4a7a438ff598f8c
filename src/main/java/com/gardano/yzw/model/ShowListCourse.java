/*
 * A title with a list of content strings. The getter returns the stored list, so edits to it reach
 * this object.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class ShowListCourse implements Serializable {

	private String title;
	private List<String> content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getContent() {
		return content;
	}

	public void setContent(List<String> content) {
		this.content = content;
	}
}
