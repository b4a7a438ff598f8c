/*
 * Serializable container for lists of Classes: one list named Rmd plus one list for each of the
 * seven weekdays. Each setter stores the caller's list reference itself and each getter hands back
 * that same reference. A list is null until its setter runs.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class ClassList implements Serializable {

	private static final long serialVersionUID = 6000288779152256486L;

	/**
	 * Unlike the seven day-named lists, this one is not tied to a weekday.
	 */
	private List<Classes> Rmd;
	
	private List<Classes> Sat;

	private List<Classes> Sun;

	private List<Classes> Mon;

	private List<Classes> Tues;

	private List<Classes> Wed;

	private List<Classes> Thur;

	private List<Classes> Fri;

	/**
	 * Returns the stored reference, so changes made through it also change the list this object
	 * holds.
	 */
	public List<Classes> getRmd() {
		return Rmd;
	}

	public void setRmd(List<Classes> rmd) {
		Rmd = rmd;
	}

	public List<Classes> getSat() {
		return Sat;
	}

	public void setSat(List<Classes> sat) {
		Sat = sat;
	}

	public List<Classes> getSun() {
		return Sun;
	}

	public void setSun(List<Classes> sun) {
		Sun = sun;
	}

	public List<Classes> getMon() {
		return Mon;
	}

	public void setMon(List<Classes> mon) {
		Mon = mon;
	}

	public List<Classes> getTues() {
		return Tues;
	}

	public void setTues(List<Classes> tues) {
		Tues = tues;
	}

	public List<Classes> getWed() {
		return Wed;
	}

	public void setWed(List<Classes> wed) {
		Wed = wed;
	}

	public List<Classes> getThur() {
		return Thur;
	}

	public void setThur(List<Classes> thur) {
		Thur = thur;
	}

	public List<Classes> getFri() {
		return Fri;
	}

	public void setFri(List<Classes> fri) {
		Fri = fri;
	}

}
