/*
 * Serializable value object describing one lesson offering as six text fields, all filled together
 * by the single constructor and each readable or replaceable through its own getter and setter
 * pair. Price and lesson count are stored as text, so any arithmetic on them needs parsing by the
 * caller.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class ClassInfo implements Serializable {

	/**
	 * Fixed stream identifier, so serialized instances keep loading as long as this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = -3722612744311052428L;

	/** 上课时间 */
	private String when_lesson;
	/** 开始时间 */
	private String start_lesson;
	/** 老师名称 */
	private String teacher_name;
	/** 人民币标志 */
	private String money_unit;
	/** 课时数 */
	private String lesson_num;
	/** 价格 */
	private String price;

	/**
	 * Takes the six fields in declaration order and assigns them as given, so a null argument is
	 * stored as null.
	 */
	public ClassInfo(String when_lesson, String start_lesson,
			String teacher_name, String money_unit, String lesson_num,
			String price) {
		super();
		this.when_lesson = when_lesson;
		this.start_lesson = start_lesson;
		this.teacher_name = teacher_name;
		this.money_unit = money_unit;
		this.lesson_num = lesson_num;
		this.price = price;
	}

	public String getWhen_lesson() {
		return when_lesson;
	}

	public void setWhen_lesson(String when_lesson) {
		this.when_lesson = when_lesson;
	}

	public String getStart_lesson() {
		return start_lesson;
	}

	public void setStart_lesson(String start_lesson) {
		this.start_lesson = start_lesson;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public String getMoney_unit() {
		return money_unit;
	}

	public void setMoney_unit(String money_unit) {
		this.money_unit = money_unit;
	}

	public String getLesson_num() {
		return lesson_num;
	}

	public void setLesson_num(String lesson_num) {
		this.lesson_num = lesson_num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
