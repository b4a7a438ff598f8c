/*
 * Describes a teacher: id, name, logo, dance specialty, age, introduction, image and video lists,
 * a show list and a collected flag. Three constructors are offered. One creates an empty instance
 * to fill through setters, and the others set only id and name, optionally with a logo. Every
 * getter returns its field with no default, so any reference field may be null, and iscollect
 * reads 0 when unset.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class Teacher implements Serializable {

	private static final long serialVersionUID = 3263604744139060289L;
	private String logo;
	private String teachdances; // 老师擅长舞
	private String teacherage; // 老师年龄
	private List<String> showimages; // 老师图片展示
	private List<Video> showvideos; // 老师视频展示
	private String teacher_id; // 老师id
	private String teacher_name; // 老师姓名
	private String teacherintr; // 老师详情
	private List<ShowListTeacher> show_list;
	/**
	 * An int defaulting to 0, so a teacher built through any constructor starts as not collected.
	 */
	private int iscollect; // 1 collected by the user

	/**
	 * Leaves every field at its Java default so the setters can fill it field by field.
	 */
	public Teacher() {
	}

	public Teacher(String teacher_id, String teacher_name) {
		this.teacher_id = teacher_id;
		this.teacher_name = teacher_name;
	}

	public Teacher(String teacher_id, String teacher_name, String logo) {
		// Delegates to the two-argument constructor so id and name are assigned in one place
		// before logo.
		this(teacher_id, teacher_name);
		this.logo = logo;
	}

	public String getTeacher_id() {
		return teacher_id;
	}

	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTeachdances() {
		return teachdances;
	}

	public void setTeachdances(String teachdances) {
		this.teachdances = teachdances;
	}

	public String getTeacherage() {
		return teacherage;
	}

	public void setTeacherage(String teacherage) {
		this.teacherage = teacherage;
	}

	public String getTeacherintr() {
		return teacherintr;
	}

	public void setTeacherintr(String teacherintr) {
		this.teacherintr = teacherintr;
	}

	/**
	 * Returns the stored list reference directly, so changes a caller makes to it show up in this
	 * teacher.
	 */
	public List<String> getShowimages() {
		return showimages;
	}

	public void setShowimages(List<String> showimages) {
		this.showimages = showimages;
	}

	public List<Video> getShowvideos() {
		return showvideos;
	}

	public void setShowvideos(List<Video> showvideos) {
		this.showvideos = showvideos;
	}

	public List<ShowListTeacher> getShow_list() {
		return show_list;
	}

	public void setShow_list(List<ShowListTeacher> show_list) {
		this.show_list = show_list;
	}

	public int getIscollect() {
		return iscollect;
	}

	public void setIscollect(int iscollect) {
		this.iscollect = iscollect;
	}

}
