package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Serializable bean with the details used when paying for a class: order id, amount, yue, course,
 * branch and classroom names, location, start time, trial teacher, students, contact phone, a
 * validity time, and coupon and course-ticket counts. The getters for ticket_num, Phone, order_id,
 * amount, yue and coupons replace null or empty values with a default. The numeric ones therefore
 * read "0" and need no null check before parsing. The remaining getters return the stored value,
 * null included.
 */
public class ClassDetailForPaymentBean implements Serializable{
	
	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 7178387804496361001L;
	private String order_id;
	/**
	 * Unlike the other fields, type is public and has no accessors, so callers read and write it
	 * directly.
	 */
	public String type;
	private String amount;
	private String yue;
	private String course_name;
	private String course_title;
	private String class_id;
	private String branch_name;
	private String classroom_name;
	private String latitude;
	private String longitude;
	private String locale;
	private String start_lesson;
	private String teacher_name;//试听老师的名称
	private String student_names;
	private String students;
	private String status;
	private String Phone;//约课电话
	/**
	 * Primitive int, so an unset validity time reads 0.
	 */
	private int over_time;//有效时间
	private String coupons;//优惠券数量
	private String ticket_num;//课程券数量
	private String use_ticket;//使用课程券
	
	public String getTicket_num() {
		// Null or empty ticket count reads "0"; use_ticket, by contrast, has no default and may
		// return null.
		return TextUtils.isEmpty(this.ticket_num)?"0":ticket_num;
	}
	public void setTicket_num(String ticket_num) {
		this.ticket_num = ticket_num;
	}
	public String getUse_ticket() {
		return use_ticket;
	}
	public void setUse_ticket(String use_ticket) {
		this.use_ticket = use_ticket;
	}
	public String getPhone() {
		// Null or empty Phone falls back to a fixed default string, so the result is never null or
		// empty.
		return TextUtils.isEmpty(this.Phone)?"400-000-0000":Phone;
	}
	public void setPhone(String phone) {
		// The field name starts with a capital P and the parameter is phone, so the two names
		// differ and the assignment needs no this. prefix.
		Phone = phone;
	}
	public int getOver_time() {
		return over_time;
	}
	public void setOver_time(int over_time) {
		this.over_time = over_time;
	}
	public String getTeacher_name() {
		return teacher_name;
	}
	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}
	public String getStart_lesson() {
		return start_lesson;
	}
	public void setStart_lesson(String start_lesson) {
		this.start_lesson = start_lesson;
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
	public String getBranch_name() {
		return branch_name;
	}
	public void setBranch_name(String branch_name) {
		this.branch_name = branch_name;
	}
	public String getCourse_title() {
		return course_title;
	}
	public void setCourse_title(String course_title) {
		this.course_title = course_title;
	}
	public String getOrder_id() {
		// Null or empty order_id reads as "0". For example, after setOrder_id("") the getter
		// returns "0", not "".
		return TextUtils.isEmpty(this.order_id)?"0":order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getCourse_name() {
		return course_name;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	public String getClass_id() {
		return class_id;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	public String getClassroom_name() {
		return classroom_name;
	}
	public void setClassroom_name(String classroom_name) {
		this.classroom_name = classroom_name;
	}
	public String getAmount() {
		// Null or empty amount becomes "0". setAmount keeps the raw value, so the default is
		// applied again on every read.
		return TextUtils.isEmpty(this.amount)?"0":this.amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStudents() {
		return student_names;
	}
	public void setStudents(String student_names) {
		this.student_names = student_names;
	}
	public String getYue() {
		return TextUtils.isEmpty(this.yue)?"0":this.yue;
	}
	public void setYue(String yue) {
		this.yue = yue;
	}
	public String getCoupons() {
		// Coupon count defaults to "0" for null or empty, matching the ticket and yue getters.
		return TextUtils.isEmpty(this.coupons)?"0":coupons;
	}
	public void setCoupons(String coupons) {
		this.coupons = coupons;
	}
}
