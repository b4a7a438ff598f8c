/*
 * Wraps a single Courses object.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class CourseDetailBean implements Serializable {

	private Courses courses;

	public Courses getCourses() {
		return courses;
	}
}
