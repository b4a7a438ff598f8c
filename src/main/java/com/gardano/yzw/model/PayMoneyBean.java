/*
 * Serializable payment summary with mostly public fields; amount, yue and coupons are private and
 * read through getters that default to "0", and getTypeStr turns the type code into a display
 * label.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;

public class PayMoneyBean implements Serializable {
	public String type;
	public String branch_id;
	public String branch_name;
	public String quantity;
	private String amount;//合计金额
	public String students;
	private String yue;
	private String coupons;
	public int over_time;
	public String pay_type;
	public String order_id;
	public String status;

	public String getAmount() {
		return TextUtils.isEmpty(amount) ? "0" : amount;
	}

	public String getYue() {
		// Writes the default back into the field, so after the first call a null or empty yue is
		// stored as "0".
		yue = TextUtils.isEmpty(yue) ? "0" : yue;
		float a = 0;
		// Text that does not parse leaves a at 0 and the exception is dropped, e.g. "abc" yields
		// "0.0".
		try {
			a = Float.parseFloat(yue);
		}catch (NumberFormatException e){

		}

		// Output is float text, so a stored "12" comes back as "12.0" and "0" as "0.0", not the
		// stored string.
		return String.valueOf(a);
	}

	public String getCoupons() {
		return TextUtils.isEmpty(coupons) ? "0" : coupons;
	}

	public String getTypeStr(){
		// Codes "5", "3" and "4" map to fixed labels; any other value, including null, is returned
		// unchanged.
		return TextUtils.equals("5",type) ? "购买课次券": TextUtils.equals("3",type) ? "续买课次券" : TextUtils.equals("4",type) ? "活动订单" : type;
	}
}
