/*
 * Holds one course as the server sends it, with getters only.
 */
package com.gardano.yzw.dances;

import com.gardano.yzw.model.Teacher;

import java.io.Serializable;
import java.util.List;

/**
 * A course taught at a branch, with its teachers (branch/getcourselistbybranch).
 */
public class CourseListBean implements Serializable {

	private String course_id;
	private String name;
	private String logo;
	private String introduction;
	private String dance_id;
	private String dance_name;
	private List<Teacher> teacher;

	/**
	 * The constructor leaves dance_id and dance_name null, so their getters return null for an
	 * object made with it.
	 */
	public CourseListBean(String course_id, String name, String logo, String introduction,
			List<Teacher> teacher) {
		this.course_id = course_id;
		this.name = name;
		this.logo = logo;
		this.introduction = introduction;
		this.teacher = teacher;
	}

	public String getCourse_id() {
		return course_id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getDance_id() {
		return dance_id;
	}

	public String getDance_name() {
		return dance_name;
	}

	public List<Teacher> getTeacher() {
		return teacher;
	}
}
