/*
 * An honor record with getters only. Its id and image size are ints, and the other fields are
 * strings.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class HonorwallBean implements Serializable {

	private int honor_id;
	private String prize_people;
	private String prize_name;
	private String prize_type;
	private String get_prize_time;
	private String prize_img;
	/**
	 * Width and height default to 0 when unset, so any ratio built from them has to handle a zero
	 * height.
	 */
	private int prize_img_width;
	private int prize_img_height;
	private String html_url;
	private String share_title;
	private String share_des;

	public int getHonor_id() {
		return honor_id;
	}

	public String getPrize_people() {
		return prize_people;
	}

	public String getPrize_name() {
		return prize_name;
	}

	public String getPrize_type() {
		return prize_type;
	}

	public String getGet_prize_time() {
		return get_prize_time;
	}

	public String getPrize_img() {
		return prize_img;
	}

	public int getPrize_img_width() {
		return prize_img_width;
	}

	public int getPrize_img_height() {
		return prize_img_height;
	}

	public String getHtml_url() {
		return html_url;
	}

	public String getShare_title() {
		return share_title;
	}

	public String getShare_des() {
		return share_des;
	}
}
