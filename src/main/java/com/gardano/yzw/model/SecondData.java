/*
 * Pairs a list of Banner with a list of Courses. Both lists are settable, are returned as stored,
 * and may be null.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class SecondData implements Serializable {

	private List<Banner> banners;
	private List<Courses> courses;

	public List<Banner> getBanners() {
		return banners;
	}

	public void setBanners(List<Banner> banners) {
		this.banners = banners;
	}

	public List<Courses> getCourses() {
		return courses;
	}

	public void setCourses(List<Courses> courses) {
		this.courses = courses;
	}
}
