/*
 * Holds one found user as five read-only strings with no setters; each is null unless filled.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class SearchResult implements Serializable {

	private String user_id;
	private String name;
	private String phone;
	private String logo;
	private String net_account;

	public String getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getLogo() {
		return logo;
	}

	public String getNet_account() {
		return net_account;
	}
}
