/*
 * Wraps a list of Banner; the constructor keeps the list reference it is given, and getList
 * returns that same list.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class Banners implements Serializable {

	private List<Banner> list;

	public Banners(List<Banner> list) {
		this.list = list;
	}

	public List<Banner> getList() {
		return list;
	}
}
