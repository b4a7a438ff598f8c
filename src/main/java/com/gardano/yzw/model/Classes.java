/*
 * A class summary of string fields with getters only. ExpListAdapter reads class_name,
 * when_lesson, teacher_name, start_lesson, amount, pupils_num and pupils_max to draw its two-line
 * rows, showing the pupil counts as num/max.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class Classes implements Serializable {

	private String class_id;
	private String class_name;
	private String amount;
	private String price;
	private String money_unit;
	private String lesson_num;
	private String lesson_time;
	private String logo;
	private String pupils_num;
	private String pupils_max;
	private String start_lesson;
	private String teacher_name;
	private String when_lesson;

	public String getClass_id() {
		return class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public String getAmount() {
		return amount;
	}

	public String getPrice() {
		return price;
	}

	public String getMoney_unit() {
		return money_unit;
	}

	public String getLesson_num() {
		return lesson_num;
	}

	public String getLesson_time() {
		return lesson_time;
	}

	public String getLogo() {
		return logo;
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

	public String getTeacher_name() {
		return teacher_name;
	}

	public String getWhen_lesson() {
		return when_lesson;
	}
}
