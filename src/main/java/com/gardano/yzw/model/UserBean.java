/*
 * Holds a user's profile and session data as strings. This covers id, token, phone, nickname,
 * avatar, gender, birthday, balance, the SMS verification flag, coupon count, community background
 * image, a messaging account and token, and the renewal protocol version the user has read. Only
 * getProtocol_version substitutes a value for null or empty. yue starts at "8000.0" from its
 * initializer. Every other getter returns its field unchanged.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;

public class UserBean implements Serializable{
	
	private static final long serialVersionUID = 6483134886251545552L;
	
	private String user_id;//用户编号",	
	private String token;//": "用户令牌",
	private String phone;//": "电话（微信不显示）",
	private String name;//": "用户昵称",
	private String logo;//": "头像",
	private String gender;//": "性别",
	private String birthday;//": "生日",
	/**
	 * Set by the field initializer, so a freshly constructed instance reports this balance until
	 * setYue or incoming data replaces it.
	 */
	private String yue="8000.0";// 尊享贵宾余额（流沙可以通过调用接口实时获取）
	private String sms_verification; //": "true 支付是否短信验证",
	private String coupon_num;//": "couponNum", 可用优惠券数量
	private String community_backimg;//": "teachers.png"社群背景图
	private String net_account;// 网易个人账号
	private String net_token;// 网易个人令牌
	private String protocol_version;//": 1是否阅读立即续费协议版本

	/**
	 * Lists all fourteen fields, token and net_token included.
	 */
	@Override
	public String toString() {
		return "UserBean{" +
				"user_id='" + user_id + '\'' +
				", token='" + token + '\'' +
				", phone='" + phone + '\'' +
				", name='" + name + '\'' +
				", logo='" + logo + '\'' +
				", gender='" + gender + '\'' +
				", birthday='" + birthday + '\'' +
				", yue='" + yue + '\'' +
				", sms_verification='" + sms_verification + '\'' +
				", coupon_num='" + coupon_num + '\'' +
				", community_backimg='" + community_backimg + '\'' +
				", net_account='" + net_account + '\'' +
				", net_token='" + net_token + '\'' +
				", protocol_version='" + protocol_version + '\'' +
				'}';
	}

	/**
	 * Null or empty becomes "0", one below the "1" that ProtocolVersionBean.getProtocol_version
	 * falls back to.
	 */
	public String getProtocol_version() {
		return TextUtils.isEmpty(protocol_version) ? "0" : protocol_version;
	}

	public void setProtocol_version(String protocol_version) {
		this.protocol_version = protocol_version;
	}

	public String getCommunity_backimg() {
		return community_backimg;
	}

	public void setCommunity_backimg(String community_backimg) {
		this.community_backimg = community_backimg;
	}
	
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getYue() {
		return yue;
	}
	public void setYue(String yue) {
		this.yue = yue;
	}
	/**
	 * Kept as a string rather than a boolean, with no default, so it is null when the source omits
	 * it.
	 */
	public String getSms_verification() {
		return sms_verification;
	}
	public void setSms_verification(String sms_verification) {
		this.sms_verification = sms_verification;
	}

	/**
	 * Also a string with no default, so callers must handle null before parsing it as a number.
	 */
	public String getCoupon_num() {
		return coupon_num;
	}

	public void setCoupon_num(String coupon_num) {
		this.coupon_num = coupon_num;
	}

	public String getNet_account() {
		return net_account;
	}

	public void setNet_account(String net_account) {
		this.net_account = net_account;
	}

	/**
	 * Returns the stored token as is. Like net_account, it has no default.
	 */
	public String getNet_token() {
		return net_token;
	}

	public void setNet_token(String net_token) {
		this.net_token = net_token;
	}
	
	
	
	

}
