package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable bean with the fields for ordering a class: class, course, branch and teacher ids,
 * lesson counts and prices for three tiers (lesson_num/price and their 2 and 3 variants), pupil
 * limits, age range, and discount and sale fields. It also holds course-ticket use, student ids,
 * location, a nested Branch, a Lessons list, and StartClassPriceBean entries for multi-term
 * signup. Getters for the first-tier lesson count and price, amounts, pupil counts, ticket fields
 * and order id turn null or empty into "0". class_name falls back to "" and student_ids to ",".
 * The second- and third-tier getters and yue pass values through and may return null.
 */
public class ClassDetailForSubmitOrderBean implements Serializable {
	
	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -4529732397019789466L;
	
	private String class_id;
	private String course_id;
	private String class_name;
	private String lesson_num;
	/**
	 * The tiers differ in defaults. getLesson_num gives "0" for null or empty, but getLesson_num2
	 * and getLesson_num3 return the stored value, null included.
	 */
	private String lesson_num2;
	private String lesson_num3;
	private String lesson_time;
	private String start_lesson; // 开课时间
	private String pupils_num;
	private String pupils_max;
	private String minage;
	private String maxage;
	private String price;
	/**
	 * Same split for prices: only getPrice applies the "0" default. price2 and price3 come back
	 * raw.
	 */
	private String price2;
	private String price3;
	private String old_price;
	private String amount;
	private String old_amount;
	private String discount_type;

	private String sale_info;
	private String status;
	private String rebate;
	/**
	 * The getter and setter share one list reference, which is null until setStart_price is
	 * called.
	 */
	private List<StartClassPriceBean> start_price;//多期报名数组
	private String student_ids;
	private String branch_id;
	private String teacher_id;
	/**
	 * Held as a string flag rather than a boolean; getIs_use_ticket reads null or empty as "0".
	 */
	private String is_use_ticket;//是否使用课程卷
	private String ticket_num;
	private String course_name;
	private String course_logo;
	private String introduction;
	/**
	 * The nested Branch is kept alongside the flat branch_id. The two have separate setters, and
	 * nothing here keeps them in step.
	 */
	private Branch branch;
	private String classroom_name;
	private String class_room;//授课地点
	private String locale;
	private String latitude;
	private String longitude;
	/**
	 * Same reference returned as stored; null until setLessons is called.
	 */
	private List<Lessons> lessons;
	private String teacher_name;
	private String teacher_logo;
	private String can_play;
	private String yue;
	private String order_id;
	private String course_type;
	
	public String getIs_use_ticket() {
		// A null or empty flag reads "0", so comparing the result with a string literal never
		// meets null.
		return TextUtils.isEmpty(this.is_use_ticket)?"0":this.is_use_ticket;
	}
	public void setIs_use_ticket(String is_use_ticket) {
		this.is_use_ticket = is_use_ticket;
	}
	public String getTicket_num() {
		return TextUtils.isEmpty(this.ticket_num)?"0":ticket_num;
	}
	public void setTicket_num(String ticket_num) {
		this.ticket_num = ticket_num;
	}
	public List<StartClassPriceBean> getStart_price() {
		return start_price;
	}
	public void setStart_price(List<StartClassPriceBean> start_price) {
		this.start_price = start_price;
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
	public String getClass_name() {
		// Falls back to "" rather than "0", so a missing class name yields blank text instead of a
		// number-like value.
		return TextUtils.isEmpty(this.class_name)?"":class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public String getLesson_num() {
		return TextUtils.isEmpty(this.lesson_num)?"0":this.lesson_num;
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
	public String getStart_lesson() {
		return start_lesson;
	}
	public void setStart_lesson(String start_lesson) {
		this.start_lesson = start_lesson;
	}
	public String getPupils_num() {
		// pupils_num and pupils_max both default to "0"; with neither set, a caller sees "0" and
		// "0".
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
	public String getPrice() {
		// Only the first-tier price gets a default. For example, a null price gives "0", while a
		// null price2 gives null.
		return TextUtils.isEmpty(this.price)?"0":price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getOld_price() {
		return old_price;
	}
	public void setOld_price(String old_price) {
		this.old_price = old_price;
	}
	public String getAmount() {
		// Null or empty amount reads "0"; old_amount below follows the same rule, but old_price
		// does not.
		return TextUtils.isEmpty(this.amount)?"0":this.amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getOld_amount() {
		return TextUtils.isEmpty(this.old_amount)?"0":old_amount;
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
	public String getStudent_ids() {
		// Null or empty student_ids reads as ",", a single comma, not "" or "0". For example,
		// after setStudent_ids(null) the getter returns ",", and String.split(",") on that gives
		// an empty array.
		return TextUtils.isEmpty(this.student_ids)?",":student_ids;
	}
	public void setStudent_ids(String student_ids) {
		this.student_ids = student_ids;
	}
	public String getRebate() {
		return rebate;
	}
	public void setRebate(String rebate) {
		this.rebate = rebate;
	}
	public String getBranch_id() {
		return branch_id;
	}
	public void setBranch_id(String branch_id) {
		this.branch_id = branch_id;
	}
	public String getTeacher_id() {
		return teacher_id;
	}
	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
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
	public Branch getBranch() {
		return branch;
	}
	public void setBranch(Branch branch) {
		this.branch = branch;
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
	public List<Lessons> getLessons() {
		return lessons;
	}
	public void setLessons(List<Lessons> lessons) {
		this.lessons = lessons;
	}
	public String getTeacher_name() {
		return teacher_name;
	}
	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}
	public String getTeacher_logo() {
		return teacher_logo;
	}
	public void setTeacher_logo(String teacher_logo) {
		this.teacher_logo = teacher_logo;
	}
	public String getCan_play() {
		return can_play;
	}
	public void setCan_play(String can_play) {
		this.can_play = can_play;
	}
	public String getYue() {
		// Unlike the amount and price getters, yue has no default and may return null.
		return yue;
	}
	
	public void setYue(String yue) {
		this.yue = yue;
	}
	public String getOrder_id() {
		// Null or empty order_id reads "0", the same as in ClassDetailForPaymentBean.
		return TextUtils.isEmpty(this.order_id)?"0":order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getCourse_type() {
		return course_type;
	}
	
	public void setCourse_type(String course_type) {
		this.course_type = course_type;
	}
	public String getLesson_num2() {
		return lesson_num2;
	}
	
	public void setLesson_num2(String lesson_num2) {
		this.lesson_num2 = lesson_num2;
	}
	public String getLesson_num3() {
		return lesson_num3;
	}
	public void setLesson_num3(String lesson_num3) {
		this.lesson_num3 = lesson_num3;
	}
	public String getPrice2() {
		// Returned raw; unset second- and third-tier prices read as null.
		return price2;
	}
	public void setPrice2(String price2) {
		this.price2 = price2;
	}
	public String getPrice3() {
		return price3;
	}
	public void setPrice3(String price3) {
		this.price3 = price3;
	}
	
	

}
