/*
 * A class record with string fields, a list of Lessons and nested Teacher and Branch objects, all
 * read through getters. Prices, pupil counts and status are strings.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class ClassBean implements Serializable {

	private String class_id;
	private String class_name;
	private String course_name;
	private String course_type;
	private String price;
	private String old_price;
	private String amount;
	private String old_amount;
	private String status;
	private String caninsert;
	private String pupils_num;
	private String pupils_max;
	private String start_lesson;
	private List<Lessons> lessons;
	private Teacher teacher;
	private Branch branch;
	/**
	 * This is the only public field, so it can be written directly, while the other fields have no
	 * setter.
	 */
	public String student_ids;

	public String getClass_id() {
		return class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getCourse_type() {
		return course_type;
	}

	public String getPrice() {
		return price;
	}

	public String getOld_price() {
		return old_price;
	}

	public String getAmount() {
		return amount;
	}

	public String getOld_amount() {
		return old_amount;
	}

	public String getStatus() {
		return status;
	}

	public String getCaninsert() {
		return caninsert;
	}

	public String getPupils_num() {
		return pupils_num;
	}

	public String getPupils_max() {
		return pupils_max;
	}

	public String getStart_lesson() {
		return start_lesson;
	}

	public List<Lessons> getLessons() {
		return lessons;
	}

	public Teacher getTeacher() {
		return teacher;
	}

	public Branch getBranch() {
		return branch;
	}
}
