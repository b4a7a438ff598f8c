/*
 * A branch record made of string fields, including its coordinates and distance as text, so
 * numeric use needs parsing. Identity comes from branch_id alone.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class Branch implements Serializable {

	private String branch_id;
	private String name;
	private String logo;
	private String phone;
	private String showImage;
	private String photo;
	private String locale;
	private String latitude;
	private String longitude;
	private String type;
	private String iscollect;
	private String isuse;
	private String distance;
	private String hav_course;

	public String getBranch_id() {
		return branch_id;
	}

	public void setBranch_id(String branch_id) {
		this.branch_id = branch_id;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getShowImage() {
		return showImage;
	}

	public void setShowImage(String showImage) {
		this.showImage = showImage;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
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

	/**
	 * type can be set here but has no getter in this class.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getIscollect() {
		return iscollect;
	}

	public void setIscollect(String iscollect) {
		this.iscollect = iscollect;
	}

	public String getIsuse() {
		return isuse;
	}

	public void setIsuse(String isuse) {
		this.isuse = isuse;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getHav_course() {
		return hav_course;
	}

	public void setHav_course(String hav_course) {
		this.hav_course = hav_course;
	}

	/** Branches are the same branch when their ids match; TeacherListActivity merges its filter by this. */
	@Override
	public boolean equals(Object o) {
		// Two branches with the same id, for example "12", are equal even if every other field
		// differs. A branch with a null id equals no Branch, not even itself.
		return o instanceof Branch && branch_id != null && branch_id.equals(((Branch) o).branch_id);
	}

	@Override
	public int hashCode() {
		// This agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
		return branch_id == null ? 0 : branch_id.hashCode();
	}
}
