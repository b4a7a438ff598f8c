/*
 * A course record with string fields, a list of image strings, a Video and a list of
 * ShowListCourse. requirement, type, course_type and is_use_ticket have getters only, while the
 * other fields also have setters.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class Courses implements Serializable {

	private String course_id;
	private String name;
	private String logo;
	private String introduction;
	private String requirement;
	/**
	 * A list of strings, one per shown image.
	 */
	private List<String> showimages;
	private String price;
	private Video video;
	private List<ShowListCourse> show_list;
	private String type;
	private String course_type;
	private String is_use_ticket;

	public String getCourse_id() {
		return course_id;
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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getRequirement() {
		return requirement;
	}

	public List<String> getShowimages() {
		return showimages;
	}

	public void setShowimages(List<String> showimages) {
		this.showimages = showimages;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public List<ShowListCourse> getShow_list() {
		return show_list;
	}

	public void setShow_list(List<ShowListCourse> show_list) {
		this.show_list = show_list;
	}

	public String getType() {
		return type;
	}

	public String getCourse_type() {
		return course_type;
	}

	public String getIs_use_ticket() {
		return is_use_ticket;
	}
}
