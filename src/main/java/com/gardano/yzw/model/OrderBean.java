/*
 * Serializable pair of an order id and a student id string, with no parsing of either.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;

public class OrderBean implements Serializable{
	private static final long serialVersionUID = -7106652566848536503L;
	private String order_id;
	private String student_ids;
	
	public String getOrder_id() {
		// Null or empty order id reads as "0", so callers always get a non-null string.
		return TextUtils.isEmpty(order_id) ? "0" : order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getStudent_ids() {
		return student_ids;
	}
	public void setStudent_ids(String student_ids) {
		this.student_ids = student_ids;
	}
	
}
