/*
 * Serializable value holding a lesson's weekday and time text; reading the weekday turns the
 * digits 1 to 7 into Chinese weekday characters.
 */
package com.gardano.yzw.dances.util;

import java.io.Serializable;

public class Lessons implements Serializable {
	private static final long serialVersionUID = -5453369968234886782L;
	private String week;
	private String when_lesson;
	@Override
	public String toString() {
		return "Lessons [week=" + week + ", when_lesson=" + when_lesson + "]";
	}
	public Lessons() {
		super();
	}
	public Lessons(String week, String week_lesson) {
		super();
		this.week = week;
		this.when_lesson = week_lesson;
	}
	public String getWeek() {
		// Overwrites the field itself, so later calls and toString show the converted text. Other
		// values pass through unchanged, and a null week throws NullPointerException from the
		// switch.
		switch (week) {
		case "1":
			week = "一";
			break;
		case "2":
			week = "二";
			break;
		case "3":
			week = "三";
			break;
		case "4":
			week = "四";
			break;
		case "5":
			week = "五";
			break;
		case "6":
			week = "六";
			break;
		case "7":
			week = "日";
			break;

		default:
			break;
		}
		
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getWhen_lesson() {
		return when_lesson;
	}
	public void setWhen_lesson(String week_lesson) {
		this.when_lesson = week_lesson;
	}
	
	
}
