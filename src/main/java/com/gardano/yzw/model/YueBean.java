/*
 * A balance string with a list of Account log entries, both read-only.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class YueBean implements Serializable {

	private String yue;
	private List<Account> log_list;

	public String getYue() {
		return yue;
	}

	public List<Account> getLog_list() {
		return log_list;
	}
}
