/*
 * A card holding with getters only: course and branch ids and names, type, status, count and a
 * start_end string, plus a nested Student.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class MyCardBean implements Serializable {

	private String course_id;
	private String course_name;
	private String branch_id;
	private String branch_name;
	private String type;
	private String status;
	private String count;
	private String start_end;
	private Student student;

	public String getCourse_id() {
		return course_id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getBranch_id() {
		return branch_id;
	}

	public String getBranch_name() {
		return branch_name;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public String getCount() {
		return count;
	}

	public String getStart_end() {
		return start_end;
	}

	public Student getStudent() {
		return student;
	}
}
