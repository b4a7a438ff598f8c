/*
 * Serializable option row whose three amount fields are stored as strings in hundredths and
 * converted to units on read by dividing by 100 as a float. The other fields are returned as
 * stored, apart from quantity, which falls back to "0" when null or empty.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;

public class LessonArrayBean implements Serializable{
    private static final long serialVersionUID = -7795070779076437215L;
    private String quantity;
    private String price;
	private String info;
	private String money;
	private String is_default;
	private String course_type;
	private String old_money;
	
	public String getOld_money() {
		// Empty yields "0.00" while getPrice and getMoney yield "0", so the three amounts do not
		// share one empty format; a stored "2500" becomes 25.0f and reads as "25.0". Non-numeric
		// text makes Float.parseFloat throw NumberFormatException to the caller.
		return TextUtils.isEmpty(old_money) ? "0.00" : String.valueOf(Float.parseFloat(old_money)/100);
	}
	public void setOld_money(String old_money) {
		this.old_money = old_money;
	}
    public String getQuantity() {
        return TextUtils.isEmpty(quantity) ? "0" : quantity;
    }
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
    public String getPrice() {
        // A stored "1990" parses to 1990.0f, divides to 19.9f and reads as "19.9"; String.valueOf
        // prints the float with no fixed number of decimals, so "2000" reads as "20.0".
        return TextUtils.isEmpty(price) ? "0" : String.valueOf(Float.parseFloat(price) / 100);
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public String getMoney() {
        // Same hundredths-to-units conversion as getPrice, with "0" for null or empty.
        return TextUtils.isEmpty(money) ? "0" : String.valueOf(Float.parseFloat(money) / 100);
    }
    public void setMoney(String money) {
        this.money = money;
    }
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getIs_default() {
		return is_default;
	}
	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}
	public String getCourse_type() {
		return course_type;
	}
	public void setCourse_type(String course_type) {
		this.course_type = course_type;
	}
	
}
