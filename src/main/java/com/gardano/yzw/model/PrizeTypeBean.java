/*
 * A named group of item strings with a select flag; name and flag are settable, the list has no
 * setter.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class PrizeTypeBean implements Serializable {

	private String name;
	private List<String> item;
	/**
	 * False until setSelect is called.
	 */
	private boolean select;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getItem() {
		return item;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
