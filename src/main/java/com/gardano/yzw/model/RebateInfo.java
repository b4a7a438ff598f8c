/*
 * Serializable wrapper around one string-to-string map. The setter stores the caller's map
 * reference as given, so it may be null.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.Map;

public class RebateInfo implements Serializable {

	private static final long serialVersionUID = -2125190584935050571L;

	/** 返利信息 */
	private Map<String, String> rebateinfo;

	public Map<String, String> getRebateinfo() {
		return rebateinfo;
	}

	public void setRebateinfo(Map<String, String> rebateinfo) {
		this.rebateinfo = rebateinfo;
	}
}
