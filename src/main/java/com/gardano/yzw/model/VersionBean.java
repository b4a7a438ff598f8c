/*
 * Holds the result of a version check plus app settings: a dance version, contact number, forced
 * and current Android version codes, version name, update text, download link, city id, unread
 * message count and protocol version. Only contact_us and protocol_version get defaults. Every
 * other getter returns its field unchanged, so it may be null.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;

public class VersionBean implements Serializable {

	private static final long serialVersionUID = 6916383742067491214L;
	private String dance_version; //": "2.0.0",
	private String contact_us;
	private String android_force_version_code; //": "20",
	private String android_version_code; //": "20",
	private String android_version; //": "2.0.0",
	private String android_update_content; //": "\"1.更新喽。。。\\n2.修复闪退喽\""
	private String android_download_url; //": "http://www.baidu.com"
	private String cityID;
	private String message_num; // 该用户未读消息的数量
	private String protocol_version;//": 1",当前协议版本"

	/**
	 * Returns an int, unlike the String protocol getters in ProtocolVersionBean and UserBean. Null
	 * or empty gives 1. A non-numeric string makes Integer.parseInt throw NumberFormatException,
	 * which is not caught here.
	 */
	public int getProtocol_version() {
		return TextUtils.isEmpty(protocol_version) ? 1 :
				Integer.parseInt(protocol_version);
	}

	/**
	 * protocol_version is not included in this output.
	 */
	@Override
	public String toString() {
		return "VersionBean [dance_version=" + dance_version + ", contact_us="
				+ contact_us + ", android_force_version_code="
				+ android_force_version_code + ", android_version_code="
				+ android_version_code + ", android_version=" + android_version
				+ ", android_update_content=" + android_update_content
				+ ", android_download_url=" + android_download_url + ", cityID="
				+ cityID + ", message_num=" + message_num + "]";
	}

	public String getDance_version() {
		return dance_version;
	}

	public void setDance_version(String dance_version) {
		this.dance_version = dance_version;
	}

	/**
	 * Null or empty falls back to a fixed contact string, so callers always get a non-empty value.
	 */
	public String getContact_us() {
		return TextUtils.isEmpty(contact_us) ? "400-000-0000" : contact_us;
	}

	public void setContact_us(String contact_us) {
		this.contact_us = contact_us;
	}

	/**
	 * The version codes stay strings, so callers must parse them before comparing numerically. As
	 * text, "9" sorts after "20".
	 */
	public String getAndroid_force_version_code() {
		return android_force_version_code;
	}

	public void setAndroid_force_version_code(String android_force_version_code) {
		this.android_force_version_code = android_force_version_code;
	}

	public String getAndroid_version_code() {
		return android_version_code;
	}

	public void setAndroid_version_code(String android_version_code) {
		this.android_version_code = android_version_code;
	}

	public String getAndroid_version() {
		return android_version;
	}

	public void setAndroid_version(String android_version) {
		this.android_version = android_version;
	}

	public String getAndroid_update_content() {
		return android_update_content;
	}

	public void setAndroid_update_content(String android_update_content) {
		this.android_update_content = android_update_content;
	}

	public String getAndroid_download_url() {
		return android_download_url;
	}

	public void setAndroid_download_url(String android_download_url) {
		this.android_download_url = android_download_url;
	}

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getMessage_num() {
		return message_num;
	}

	public void setMessage_num(String message_num) {
		this.message_num = message_num;
	}

}
