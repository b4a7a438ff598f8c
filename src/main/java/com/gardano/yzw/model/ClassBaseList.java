/*
 * Pairs a course name with one ClassList object, both with getters and setters.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class ClassBaseList implements Serializable {

	private String course_name;
	private ClassList class_list;

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public ClassList getClass_list() {
		return class_list;
	}

	public void setClass_list(ClassList class_list) {
		this.class_list = class_list;
	}
}
