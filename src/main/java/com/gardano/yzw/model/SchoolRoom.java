/*
 * Holds one room: room and course ids, a name, a locale, coordinates and a distance. course_id can
 * only be set and distance only read, so no method here fills distance.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class SchoolRoom implements Serializable {

	private String room_id;
	private String course_id;
	private String name;
	private String locale;
	/**
	 * Coordinates are strings: parse them before any arithmetic, and expect null when unset.
	 */
	private String latitude;
	private String longitude;
	private String distance;

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getDistance() {
		return distance;
	}
}
