/*
 * Holds one param string, readable and settable; it is null until set.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class ZfbPay implements Serializable {

	private String param;

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}
}
