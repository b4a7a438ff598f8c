/*
 * A class entry with getters only. The branch coordinates, lesson number and lesson count are kept
 * as strings.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class MyClass implements Serializable {

	private String title;
	private String students;
	private String branch_name;
	private String branch_local;
	private String branch_latitude;
	private String branch_longitude;
	private String classroom_name;
	private String start_lesson;
	private String start_time;
	private String lesson_no;
	private String lesson_num;

	public String getTitle() {
		return title;
	}

	public String getStudents() {
		return students;
	}

	public String getBranch_name() {
		return branch_name;
	}

	public String getBranch_local() {
		return branch_local;
	}

	public String getBranch_latitude() {
		return branch_latitude;
	}

	public String getBranch_longitude() {
		return branch_longitude;
	}

	public String getClassroom_name() {
		return classroom_name;
	}

	public String getStart_lesson() {
		return start_lesson;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getLesson_no() {
		return lesson_no;
	}

	public String getLesson_num() {
		return lesson_num;
	}
}
