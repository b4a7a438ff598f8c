/*
 * A title and content pair, both write-only: no method here reads them back.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class ShowListBranch implements Serializable {

	private String title;
	private String content;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
