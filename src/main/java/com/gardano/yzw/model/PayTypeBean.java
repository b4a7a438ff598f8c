/*
 * A type and a name, both strings with getters only.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class PayTypeBean implements Serializable {

	private String type;
	private String name;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
