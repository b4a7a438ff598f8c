package com.gardano.yzw.model;

import java.io.Serializable;

/**
 * One choice in a pick list, and whether it is picked.
 */
public class SelectCommonStr implements Serializable {

	public boolean isSelect;
	private String typeName;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setSelect(boolean select) {
		this.isSelect = select;
	}
}
