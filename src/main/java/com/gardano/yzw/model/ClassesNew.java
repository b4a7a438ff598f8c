/*
 * A detailed class record: string fields, a list of Lessons, and nested Teacher and Branch
 * objects, with getters only. It is built either empty, with every field null, or through the full
 * constructor.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class ClassesNew implements Serializable {

	private String class_id;
	private String class_name;
	private String course_name;
	private String classroom_name;
	private String price;
	private String amount;
	private String old_amount;
	private String discount_type;
	private String sale_info;
	private String status;
	private String caninsert;
	private String pupils_num;
	private String pupils_max;
	private String minage;
	private String maxage;
	private String lesson_num;
	private String lesson_time;
	private String start_lesson;
	private List<Lessons> lessons;
	private Teacher teacher;
	private Branch branch;

	public ClassesNew() {
	}

	/**
	 * Sets 20 of the 21 fields; caninsert is not a parameter and stays null. The parameter order
	 * differs from the field order, and most parameters are Strings, so swapped arguments still
	 * compile.
	 */
	public ClassesNew(String class_id, String class_name, String pupils_num, String pupils_max,
			List<Lessons> lessons, String start_lesson, String minage, String maxage,
			String lesson_num, String lesson_time, String price, String amount, String old_amount,
			String discount_type, String sale_info, String status, String course_name,
			String classroom_name, Teacher teacher, Branch branch) {
		this.class_id = class_id;
		this.class_name = class_name;
		this.pupils_num = pupils_num;
		this.pupils_max = pupils_max;
		// The lessons list is stored by reference, not copied.
		this.lessons = lessons;
		this.start_lesson = start_lesson;
		this.minage = minage;
		this.maxage = maxage;
		this.lesson_num = lesson_num;
		this.lesson_time = lesson_time;
		this.price = price;
		this.amount = amount;
		this.old_amount = old_amount;
		this.discount_type = discount_type;
		this.sale_info = sale_info;
		this.status = status;
		this.course_name = course_name;
		this.classroom_name = classroom_name;
		this.teacher = teacher;
		this.branch = branch;
	}

	public String getClass_id() {
		return class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getClassroom_name() {
		return classroom_name;
	}

	public String getPrice() {
		return price;
	}

	public String getAmount() {
		return amount;
	}

	public String getOld_amount() {
		return old_amount;
	}

	public String getDiscount_type() {
		return discount_type;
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

	public String getMinage() {
		return minage;
	}

	public String getMaxage() {
		return maxage;
	}

	public String getLesson_num() {
		return lesson_num;
	}

	public String getLesson_time() {
		return lesson_time;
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
