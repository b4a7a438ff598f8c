/*
 * Serializable bean for one account record: an id, a change value, a linked order id, yue, a
 * remark and a time id, all held as strings. Only getYue changes what it returns; every other
 * accessor passes its field through unchanged.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 账户信息
 */
public class Account implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes instances serialized under the
	 * old value fail to load.
	 */
	private static final long serialVersionUID = -1186181097491369477L;

	private String id;
	private String change;
	private String order_id;
	private String yue;
	private String remark;
	private String time_id;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getChange() {
		return change;
	}
	public void setChange(String change) {
		this.change = change;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getYue() {
		// Null or empty yue reads as "0", so parsing the result gives zero instead of meeting null
		// or an empty string. setYue still stores whatever it is given.
		return TextUtils.isEmpty(this.yue)?"0":this.yue;
	}
	public void setYue(String yue) {
		this.yue = yue;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getTime_id() {
		return time_id;
	}
	public void setTime_id(String time_id) {
		this.time_id = time_id;
	}
}
