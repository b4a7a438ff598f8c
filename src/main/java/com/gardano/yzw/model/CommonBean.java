/*
 * Holds one url string.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class CommonBean implements Serializable {

	private String url;

	public String getUrl() {
		return url;
	}
}
