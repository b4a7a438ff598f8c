/*
 * Serializable holder for one week entry, pairing an id string with a display name; both fields
 * are plain strings set through the two-argument constructor or the setters.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class ClassesWeekModel implements Serializable{
	private static final long serialVersionUID = -492723132285971788L;
	private String week_id;
	private String week_name;
	public ClassesWeekModel(){}
	/**
	 * Fills both fields at once; the no-argument constructor leaves them null until the setters
	 * are called.
	 */
	public ClassesWeekModel(String week_id, String week_name) {
		super();
		this.week_id = week_id;
		this.week_name = week_name;
	}
	public String getWeek_id() {
		return week_id;
	}
	public void setWeek_id(String week_id) {
		this.week_id = week_id;
	}
	public String getWeek_name() {
		return week_name;
	}
	public void setWeek_name(String week_name) {
		this.week_name = week_name;
	}
	
}
