/*
 * Pairs a course name with a list of Classes, both with getters and setters.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class ClassYuyue implements Serializable {

	private String course_name;
	private List<Classes> class_list;

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public List<Classes> getClass_list() {
		return class_list;
	}

	public void setClass_list(List<Classes> class_list) {
		this.class_list = class_list;
	}
}
