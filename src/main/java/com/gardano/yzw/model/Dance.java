/*
 * A record with an id, a name, a logo and a course name. The logo has only a getter; the other
 * fields also have setters.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class Dance implements Serializable {

	private String dance_id;
	private String name;
	private String logo;
	private String course_name;

	public String getDance_id() {
		return dance_id;
	}

	public void setDance_id(String dance_id) {
		this.dance_id = dance_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
}
