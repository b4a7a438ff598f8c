/*
 * A picture url and a select flag, both write-only, since no getters exist.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class SelectPictureBean implements Serializable {

	private String url;
	private boolean select;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
