/*
 * Holds one booking as private fields with getters only, so no method here changes a value once it
 * is filled. type and status are ints and read 0 when never set; every other field is a String and
 * reads null.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class MyYueyueNew implements Serializable {

	private String bespeak_id;
	/**
	 * type and status are compared as numbers, but their meanings are not defined here.
	 */
	private int type;
	private int status;
	private String title;
	private String logo;
	private String dance_name;
	private String class_name;
	private String classroom_name;
	private String branch_name;
	private String branch_locale;
	/**
	 * Latitude and longitude are strings, so any distance or map use must parse them and handle
	 * null or non-numeric text.
	 */
	private String latitude;
	private String longitude;
	private String students;
	private String student_name;
	private String start_lesson;
	private String week;
	private String booking_date;
	private String booking_time;
	private String time_id;
	private String manager;
	private String remark;

	public String getBespeak_id() {
		return bespeak_id;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}

	public String getDance_name() {
		return dance_name;
	}

	public String getClass_name() {
		return class_name;
	}

	public String getClassroom_name() {
		return classroom_name;
	}

	public String getBranch_name() {
		return branch_name;
	}

	public String getBranch_locale() {
		return branch_locale;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getStudents() {
		return students;
	}

	public String getStudent_name() {
		return student_name;
	}

	public String getStart_lesson() {
		return start_lesson;
	}

	public String getWeek() {
		return week;
	}

	public String getBooking_date() {
		return booking_date;
	}

	public String getBooking_time() {
		return booking_time;
	}

	public String getTime_id() {
		return time_id;
	}

	public String getManager() {
		return manager;
	}

	public String getRemark() {
		return remark;
	}
}
