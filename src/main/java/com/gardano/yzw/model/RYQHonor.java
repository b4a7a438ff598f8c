/*
 * Holds one honor: its id, prize details, content text, a top flag, an add time, a certificate
 * image, and lists of image and video links. Every field has a setter, but prize_time and add_time
 * have no getter. RyqGridViewAdapter reads prize name and image from it.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class RYQHonor implements Serializable {

	private String honor_id;
	private String prize_name;
	private String prize_type;
	private String prize_level;
	private String prize_time;
	private String content;
	/**
	 * istop is a String, not a boolean, so test its text rather than a truth value.
	 */
	private String istop;
	private String add_time;
	private String prize_img;
	/**
	 * Both list getters return the stored list itself, so a change made through one alters this
	 * honor; either list may be null.
	 */
	private List<String> img_list;
	private List<String> video_url;

	public String getHonor_id() {
		return honor_id;
	}

	public void setHonor_id(String honor_id) {
		this.honor_id = honor_id;
	}

	public String getPrize_name() {
		return prize_name;
	}

	public void setPrize_name(String prize_name) {
		this.prize_name = prize_name;
	}

	public String getPrize_type() {
		return prize_type;
	}

	public void setPrize_type(String prize_type) {
		this.prize_type = prize_type;
	}

	public String getPrize_level() {
		return prize_level;
	}

	public void setPrize_level(String prize_level) {
		this.prize_level = prize_level;
	}

	public void setPrize_time(String prize_time) {
		this.prize_time = prize_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getPrize_img() {
		return prize_img;
	}

	public void setPrize_img(String prize_img) {
		this.prize_img = prize_img;
	}

	public List<String> getImg_list() {
		return img_list;
	}

	public void setImg_list(List<String> img_list) {
		this.img_list = img_list;
	}

	public List<String> getVideo_url() {
		return video_url;
	}

	public void setVideo_url(List<String> video_url) {
		this.video_url = video_url;
	}
}
