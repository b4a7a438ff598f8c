/*
 * Holds a list of Banner and a list of Courses, both read-only.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class DancesListBean implements Serializable {

	private List<Banner> banners;
	private List<Courses> courses;

	public List<Banner> getBanners() {
		return banners;
	}

	public List<Courses> getCourses() {
		return courses;
	}
}
