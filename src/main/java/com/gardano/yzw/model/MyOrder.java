/*
 * Holds one order as plain fields: its id, type, status and payment type; what was bought (course,
 * class, classroom, branch, teacher, students and lessons); and quantity, amount and times. Only
 * status has a setter, so it is the only field changed through a method.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class MyOrder implements Serializable {

	/**
	 * Some public fields have no getter (type, course_id, branch_id, branch_name, student_names,
	 * quantity, addtime), so making them private would leave them with no accessor at all.
	 */
	public String order_id;
	public String type;
	public String status;
	private String pay_type;
	public String course_id;
	private String course_name;
	public String class_id;
	public String class_name;
	private String classroom_name;
	public String branch_id;
	public String branch_name;
	/**
	 * A whole MyOrder serializes only if Branch, Teacher and Lessons are Serializable too; a null
	 * reference or list serializes without trouble.
	 */
	private Branch branch;
	private Teacher teacher;
	private String students;
	public String student_names;
	private String start_lesson;
	private String lesson_num;
	private String lesson_time;
	private List<Lessons> lessons;
	public String quantity;
	private String give_number;
	public String amount;
	public String addtime;
	private String buy_time;

	public String getOrder_id() {
		return order_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPay_type() {
		return pay_type;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getClass_id() {
		return class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public String getClassroom_name() {
		return classroom_name;
	}

	public Branch getBranch() {
		return branch;
	}

	public Teacher getTeacher() {
		return teacher;
	}

	public String getStudents() {
		return students;
	}

	public String getStart_lesson() {
		return start_lesson;
	}

	public String getLesson_num() {
		return lesson_num;
	}

	public String getLesson_time() {
		return lesson_time;
	}

	public List<Lessons> getLessons() {
		return lessons;
	}

	public String getGive_number() {
		return give_number;
	}

	public String getAmount() {
		return amount;
	}

	public String getBuy_time() {
		return buy_time;
	}
}
