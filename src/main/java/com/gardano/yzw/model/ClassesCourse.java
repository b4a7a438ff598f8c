/*
 * Serializable course record with class and course ids, lesson count and time, pupil limits,
 * prices, amounts, discount and sale fields, and teacher, branch and location data. It also nests
 * Lessons, a Branch, an OrderBean and a Teacher. Most accessors pass values through. The getters
 * for old_amount, pupils_num, pupils_max, lesson_num and amount turn null or empty into "0".
 * student_ids and coupons are checked only for null, so an empty string comes back unchanged.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class ClassesCourse implements Serializable{
	
	/**
	 * Fixed serialization version; changing it breaks reading instances serialized under the old
	 * value.
	 */
	private static final long serialVersionUID = 209281826967647389L;
	
	private String class_id;
	private String course_id;
	private String class_name;
	private String student_ids;
	private String start_lesson;
	private String price;
	private String lesson_num;  // 课时数
	private String pupils_max;
	private String pupils_num;
	private String amount;
	private String branch_id;
	private String yue;
	private String lesson_time;
	/**
	 * The flat teacher fields sit beside the nested teacher object. Each has its own setter, and
	 * nothing copies one into the other.
	 */
	private String teacher_id;
	private String teacher_name;
	private String teacher_logo;
	private String course_name;
	private String course_logo;
	private String introduction; // 介绍
	private String minage;  // 最小年龄
	private String maxage; //最大年龄
	private String locale;
	private String latitude;
	private String longitude;
	private String classroom_name;
	private String class_room;
	private String old_price;
	private String old_amount;
	private String discount_type;
	private String rebate;// 打折或减免
	private String sale_info;// 特卖信息
	private String status;
	private String coupons;//优惠券的数量
	private List<Lessons> lessons;
	/**
	 * Like teacher, the nested Branch is set separately from the flat branch_id.
	 */
	private Branch branch;
	/**
	 * Nested order; null until setOrder is called.
	 */
	private OrderBean order;
	private Teacher teacher;
	
	
	public Teacher getTeacher() {
		return teacher;
	}
	public void setTeacher(Teacher teacher) {
		this.teacher = teacher;
	}
	public OrderBean getOrder() {
		return order;
	}
	public void setOrder(OrderBean order) {
		this.order = order;
	}
	public String getMinage() {
		return minage;
	}
	public void setMinage(String minage) {
		this.minage = minage;
	}
	public String getMaxage() {
		return maxage;
	}
	public void setMaxage(String maxage) {
		this.maxage = maxage;
	}
	public String getOld_price() {
		return old_price;
	}
	public void setOld_price(String old_price) {
		this.old_price = old_price;
	}
	public String getOld_amount() {
		// Null or empty old_amount reads "0"; old_price, by contrast, has no default and may
		// return null.
		return TextUtils.isEmpty(old_amount)?"0":old_amount;
	}
	public void setOld_amount(String old_amount) {
		this.old_amount = old_amount;
	}
	public String getDiscount_type() {
		return discount_type;
	}
	public void setDiscount_type(String discount_type) {
		this.discount_type = discount_type;
	}
	public String getSale_info() {
		return sale_info;
	}
	public void setSale_info(String sale_info) {
		this.sale_info = sale_info;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRebate() {
		return rebate;
	}
	public void setRebate(String rebate) {
		this.rebate = rebate;
	}
	public String getClass_id() {
		return class_id;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	public String getCourse_id() {
		return course_id;
	}
	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}
	public String getPrice() {
		// No default here, unlike getAmount: a missing price returns null.
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public String getPupils_num() {
		return TextUtils.isEmpty(this.pupils_num)?"0":this.pupils_num;
	}
	public void setPupils_num(String pupils_num) {
		this.pupils_num = pupils_num;
	}
	public String getPupils_max() {
		return TextUtils.isEmpty(this.pupils_max)?"0":this.pupils_max;
	}
	public void setPupils_max(String pupils_max) {
		this.pupils_max = pupils_max;
	}
	public String getStart_lesson() {
		return start_lesson;
	}
	public void setStart_lesson(String start_lesson) {
		this.start_lesson = start_lesson;
	}
	public String getLesson_num() {
		// Null or empty lesson count reads "0"; the parentheses around the field do not change the
		// value.
		return TextUtils.isEmpty(this.lesson_num)?"0":(this.lesson_num);
	}
	public void setLesson_num(String lesson_num) {
		this.lesson_num = lesson_num;
	}
	public String getLesson_time() {
		return lesson_time;
	}
	public void setLesson_time(String lesson_time) {
		this.lesson_time = lesson_time;
	}
	public String getAmount() {
		return TextUtils.isEmpty(this.amount)?"0":this.amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getStudent_ids() {
		// Checks only for null: null becomes "", but an empty string is returned as is. The
		// fallback here is "", whereas ClassDetailForSubmitOrderBean uses ",".
		return this.student_ids==null?"":student_ids;
	}
	public void setStudent_ids(String student_ids) {
		this.student_ids = student_ids;
	}
	public String getCourse_name() {
		return course_name;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	public String getCourse_logo() {
		return course_logo;
	}
	public void setCourse_logo(String course_logo) {
		this.course_logo = course_logo;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getClassroom_name() {
		return classroom_name;
	}
	public void setClassroom_name(String classroom_name) {
		this.classroom_name = classroom_name;
	}
	public String getClass_room() {
		return class_room;
	}
	public void setClass_room(String class_room) {
		this.class_room = class_room;
	}
	public String getLocale() {
		return locale;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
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
	public String getTeacher_logo() {
		return teacher_logo;
	}
	public void setTeacher_logo(String teacher_logo) {
		this.teacher_logo = teacher_logo;
	}
	public List<Lessons> getLessons() {
		return lessons;
	}
	public void setLessons(List<Lessons> lessons) {
		this.lessons = lessons;
	}
	public String getYue() {
		// yue is returned raw and may be null, unlike the yue getters in Account and
		// ClassDetailForPaymentBean.
		return yue;
	}
	public void setYue(String yue) {
		this.yue = yue;
	}
	public String getBranch_id() {
		return branch_id;
	}
	public void setBranch_id(String branch_id) {
		this.branch_id = branch_id;
	}
	public Branch getBranch() {
		return branch;
	}
	public void setBranch(Branch branch) {
		this.branch = branch;
	}
	public String getCoupons() {
		// Only null maps to "0". coupons set to "" comes back as "", unlike the TextUtils.isEmpty
		// checks elsewhere in this class.
		return coupons==null?"0":coupons;
	}
	public void setCoupons(String coupons) {
		this.coupons = coupons;
	}

}
