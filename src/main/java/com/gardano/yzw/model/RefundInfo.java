/*
 * Holds a refund breakdown as strings: ticket count, cash, coupon and balance, plus a free-text
 * description.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;

public class RefundInfo implements Serializable {
	
	private static final long serialVersionUID = -8283471519338371684L;
	private String ticket; // 课程券：个数
	private String cash; // 现金
	private String coupon; // 优惠券
	private String yue; // 余额
	private String des; // 描述

	/**
	 * A null or empty count reads as "0", so callers can parse or display it without a null check.
	 * The cash, coupon and yue getters below apply the same default.
	 */
	public String getTicket() {
		return TextUtils.isEmpty(ticket) ? "0" : ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getCash() {
		return TextUtils.isEmpty(cash) ? "0" : cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public String getCoupon() {
		return TextUtils.isEmpty(coupon) ? "0" : coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public String getYue() {
		return TextUtils.isEmpty(yue) ? "0" : yue;
	}

	public void setYue(String yue) {
		this.yue = yue;
	}

	/**
	 * Unlike the amount getters, des has no default and may be null.
	 */
	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

}
