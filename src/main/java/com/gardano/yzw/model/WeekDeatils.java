/*
 * One entry holding class name, classroom name and when_lesson, all read-only strings with no
 * setters.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class WeekDeatils implements Serializable {

	private String class_name;
	private String classroom_name;
	private String when_lesson;

	public String getClass_name() {
		return class_name;
	}

	public String getClassroom_name() {
		return classroom_name;
	}

	public String getWhen_lesson() {
		return when_lesson;
	}
}
