/*
 * Holds an id, a name and a logo as strings, read-only.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class MyCoursesStudent implements Serializable {

	private String id;
	private String name;
	private String logo;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}
}
