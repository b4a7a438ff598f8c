/*
 * Wraps one image string with a getter and a setter; it is null until set.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class ShowImgList implements Serializable {

	private String imgstr;

	public String getImgstr() {
		return imgstr;
	}

	public void setImgstr(String imgstr) {
		this.imgstr = imgstr;
	}
}
