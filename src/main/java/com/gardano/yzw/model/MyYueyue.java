/*
 * Serializable record holding the fields of a single booking entry: course and booking ids, title,
 * logo, class and teacher details, week, lesson start, order and start times, a students field, a
 * completion flag, and a nested SchoolRoom. Each field has a plain getter and setter, and no check
 * or conversion happens on the way in or out. Only isover is numeric and only room_object is an
 * object; every other value, times and ids included, stays text.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class MyYueyue implements Serializable {

    /**
     * Fixed stream identifier, so serialized instances stay readable while this value is
     * unchanged.
     */
    private static final long serialVersionUID = -3797158869357309256L;

    private String logo;
    private String start_lesson;
    private String title;
    /**
     * An int, so it reads 0 when never set rather than null.
     */
    private int isover;
    private String order_time;
    private String start_time;
    /**
     * Serializing this object writes the room too, so a non-null SchoolRoom instance must itself
     * be serializable at runtime or writing fails with NotSerializableException.
     */
    private SchoolRoom room_object;
    private String bespeak_id;
    private String course_id;
    private String week;
    private String teacher_name;
    private String teacher_id;
    private String class_name;
    /**
     * Held as one string, so any list of students inside it is left for the caller to split.
     */
    private String students;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getStart_lesson() {
        return start_lesson;
    }

    public void setStart_lesson(String start_lesson) {
        this.start_lesson = start_lesson;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsover() {
        return isover;
    }

    public void setIsover(int isover) {
        this.isover = isover;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    /**
     * Returns the stored room reference itself, so edits to it also show through this object.
     */
    public SchoolRoom getRoom_object() {
        return room_object;
    }

    public void setRoom_object(SchoolRoom room_object) {
        this.room_object = room_object;
    }

    public String getBespeak_id() {
        return bespeak_id;
    }

    public void setBespeak_id(String bespeak_id) {
        this.bespeak_id = bespeak_id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

	public String getStudents() {
		return students;
	}

	public void setStudents(String students) {
		this.students = students;
	}
	
}
