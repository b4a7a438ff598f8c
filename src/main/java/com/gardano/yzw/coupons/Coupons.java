/*
 * A Serializable data holder for one coupon. Every field, amounts and dates included, is kept as a
 * String with a plain getter and setter. Only getArea_des and getUse_des turn null into an empty
 * string; the other getters return the stored value as is. toString prints every field except
 * date_des.
 */
package com.gardano.yzw.coupons;

import java.io.Serializable;

public class Coupons implements Serializable{

	/**
	 * A fixed serialVersionUID keeps saved or passed instances readable after compatible changes
	 * to the class, instead of failing with InvalidClassException.
	 */
	private static final long serialVersionUID = -4336836106397203677L;
	
	private String coupon_id;
	private String type;
	private String ambit;
	private String coupon_money;
	private String coupon_scale;
	private String area_des;
	private String use_des;
	private String start_date;
	private String end_date;
	private String status;
	private String title;
	private String addtime;
	private String overday;
	@Override
	public String toString() {
		// date_des is left out of this string.
		return "Coupons [coupon_id=" + coupon_id + ", type=" + type
				+ ", ambit=" + ambit + ", coupon_money=" + coupon_money
				+ ", coupon_scale=" + coupon_scale + ", area_des=" + area_des
				+ ", use_des=" + use_des + ", start_date=" + start_date
				+ ", end_date=" + end_date + ", status=" + status + ", title="
				+ title + ", addtime=" + addtime + ", overday=" + overday
				+ "]";
	}
	public String getCoupon_id() {
		return coupon_id;
	}
	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAmbit() {
		return ambit;
	}
	public void setAmbit(String ambit) {
		this.ambit = ambit;
	}
	public String getCoupon_money() {
		return coupon_money;
	}
	public void setCoupon_money(String coupon_money) {
		this.coupon_money = coupon_money;
	}
	public String getCoupon_scale() {
		return coupon_scale;
	}
	public void setCoupon_scale(String coupon_scale) {
		this.coupon_scale = coupon_scale;
	}
	public String getArea_des() {
		// Returns "" for null, so callers can show or join the text without a null check.
		return area_des==null?"":area_des;
	}
	public void setArea_des(String area_des) {
		this.area_des = area_des;
	}
	public String getUse_des() {
		// Returns "" for null, in the same way as getArea_des.
		return use_des==null?"":use_des;
	}
	public void setUse_des(String use_des) {
		this.use_des = use_des;
	}
	public String getStart_date() {
		return start_date;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getOverday() {
		return overday;
	}
	public void setOverday(String overday) {
		this.overday = overday;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getDate_des() {
		return date_des;
	}
	public void setDate_des(String date_des) {
		this.date_des = date_des;
	}
	/**
	 * Declared after the methods, but it is serialized like the other fields.
	 */
	private String date_des;
}
