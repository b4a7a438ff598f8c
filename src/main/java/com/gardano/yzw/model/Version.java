/*
 * Serializable holder for app settings: Android version codes, version name, update text and
 * download location, plus a dance version, contact text, city id and message count. Every value is
 * a string with a plain getter and setter. Comparing version codes therefore needs the caller to
 * parse them. toString reports only the three Android version fields, leaving the rest out of
 * logs.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class Version implements Serializable {

	private static final long serialVersionUID = -868593091658540444L;

	private String dance_version;
	private String contact_us;
	/**
	 * Kept as text beside the plain version code, so the two codes are compared only after
	 * parsing.
	 */
	private String android_force_version_code;
	private String android_version_code;
	private String android_version;
	private String android_update_content;
	private String android_download_url;
	private String cityID;
	/**
	 * Text, not a number, so a count shown to users needs parsing before any math.
	 */
	private String message_num;

	/**
	 * Builds text from only the forced code, the version code and the version name, printing null
	 * for any field not set.
	 */
	@Override
	public String toString() {
		return "Version [android_force_version_code="
				+ android_force_version_code + ", android_version_code="
				+ android_version_code + ", android_version=" + android_version
				+ "]";
	}

	public String getDance_version() {
		return dance_version;
	}

	public void setDance_version(String dance_version) {
		this.dance_version = dance_version;
	}

	public String getContact_us() {
		return contact_us;
	}

	public void setContact_us(String contact_us) {
		this.contact_us = contact_us;
	}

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
