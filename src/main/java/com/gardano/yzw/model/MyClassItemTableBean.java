/*
 * Serializable record of one class entry: title, a Student object, start time, lessons attended
 * and total lessons, plus campus name, address, coordinates and classroom, all as strings. Two
 * field-filling constructors cover a full and a short form, and the empty constructor with setters
 * covers the rest. Nothing is parsed or defaulted, so any field not supplied stays null, and the
 * coordinates are kept as strings without any numeric range check.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class MyClassItemTableBean implements Serializable{
	private static final long serialVersionUID = -7277050770702650181L;
	private String class_id;
	private String title;
	private Student students;
	private String start_lesson;
	private String start_time;//开始上课时间
	private String lesson_no;//已上课次
	private String lesson_num;//总课次
	private String branch_name;//校区名称
	private String branch_local;//校区地址
	private String branch_longitude;//校区经度
	private String branch_latitude;//校区纬度
	private String classroom_name;//教室名称
	private String can_play;
	private String course_type;//课程类别ID
	
	/**
	 * Full form: assigns every field except course_type, which only setCourse_type can set, so an
	 * object built this way reports a null course type until that setter runs.
	 */
	public MyClassItemTableBean(String class_id, String title,
			Student students, String start_lesson, String start_time,
			String lesson_no, String lesson_num, String branch_name,
			String branch_local, String branch_longitude,
			String branch_latitude, String classroom_name, String can_play) {
		super();
		this.class_id = class_id;
		this.title = title;
		this.students = students;
		this.start_lesson = start_lesson;
		this.start_time = start_time;
		this.lesson_no = lesson_no;
		this.lesson_num = lesson_num;
		this.branch_name = branch_name;
		this.branch_local = branch_local;
		this.branch_longitude = branch_longitude;
		this.branch_latitude = branch_latitude;
		this.classroom_name = classroom_name;
		this.can_play = can_play;
	}
	public MyClassItemTableBean(){}
	
	/**
	 * Short form: leaves start_lesson, branch_local, both coordinates, can_play and course_type
	 * null, so code reading location or play state must expect null from objects built here.
	 */
	public MyClassItemTableBean(String class_id, String title,
			Student students, String start_time, String lesson_no,
			String lesson_num, String branch_name, String classroom_name) {
		super();
		this.class_id = class_id;
		this.title = title;
		this.students = students;
		this.start_time = start_time;
		this.lesson_no = lesson_no;
		this.lesson_num = lesson_num;
		this.branch_name = branch_name;
		this.classroom_name = classroom_name;
	}
	
	/**
	 * Covers the fields set by the full constructor, printing the Student through its own
	 * toString; course_type is not included.
	 */
	@Override
	public String toString() {
		return "MyClassItemTableBean [class_id=" + class_id + ", title="
				+ title + ", students=" + students + ", start_lesson="
				+ start_lesson + ", start_time=" + start_time + ", lesson_no="
				+ lesson_no + ", lesson_num=" + lesson_num + ", branch_name="
				+ branch_name + ", branch_local=" + branch_local
				+ ", branch_longitude=" + branch_longitude
				+ ", branch_latitude=" + branch_latitude + ", classroom_name="
				+ classroom_name + ", can_play=" + can_play + "]";
	}
	public String getCan_play() {
		return can_play;
	}

	public void setCan_play(String can_play) {
		this.can_play = can_play;
	}
	public String getClass_id() {
		return class_id;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Student getStudents() {
		// Returns the stored Student reference itself, so changes made through it alter this
		// record.
		return students;
	}
	public void setStudents(Student students) {
		this.students = students;
	}
	public String getStart_lesson() {
		return start_lesson;
	}
	public void setStart_lesson(String start_lesson) {
		this.start_lesson = start_lesson;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getLesson_no() {
		return lesson_no;
	}
	public void setLesson_no(String lesson_no) {
		this.lesson_no = lesson_no;
	}
	public String getLesson_num() {
		return lesson_num;
	}
	public void setLesson_num(String lesson_num) {
		this.lesson_num = lesson_num;
	}
	public String getBranch_name() {
		return branch_name;
	}
	public void setBranch_name(String branch_name) {
		this.branch_name = branch_name;
	}
	public String getBranch_local() {
		return branch_local;
	}
	public void setBranch_local(String branch_local) {
		this.branch_local = branch_local;
	}
	public String getBranch_longitude() {
		return branch_longitude;
	}
	public void setBranch_longitude(String branch_longitude) {
		this.branch_longitude = branch_longitude;
	}
	public String getBranch_latitude() {
		return branch_latitude;
	}
	public void setBranch_latitude(String branch_latitude) {
		this.branch_latitude = branch_latitude;
	}
	public String getClassroom_name() {
		return classroom_name;
	}
	public void setClassroom_name(String classroom_name) {
		this.classroom_name = classroom_name;
	}
	public String getCourse_type() {
		return course_type;
	}
	public void setCourse_type(String course_type) {
		this.course_type = course_type;
	}
	
}
