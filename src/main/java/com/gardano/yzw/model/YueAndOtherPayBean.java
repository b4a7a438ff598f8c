/*
 * Holds one read-only param string, with no setter.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class YueAndOtherPayBean implements Serializable {

	private String param;

	public String getParam() {
		return param;
	}
}
