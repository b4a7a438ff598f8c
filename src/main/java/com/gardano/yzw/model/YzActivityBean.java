/*
 * Holds one activity as read-only strings with getters only. starttime and enroll_num stay text,
 * so parse them before comparing or counting.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class YzActivityBean implements Serializable {

	private String activity_id;
	private String title;
	private String image_url;
	private String html_url;
	private String locale;
	private String starttime;
	private String enroll_num;

	public String getActivity_id() {
		return activity_id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getHtml_url() {
		return html_url;
	}

	public String getLocale() {
		return locale;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEnroll_num() {
		return enroll_num;
	}
}
