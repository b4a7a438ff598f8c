/*
 * Holds a single name string.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class MyCoursesTeacher implements Serializable {

	private String name;

	public String getName() {
		return name;
	}
}
