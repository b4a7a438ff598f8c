/*
 * Holds one community post: author details, content, an image list and a video list, a linked
 * honor id, a share link, an add time, a praise flag, and lists of YZQComment for praises and
 * comments, plus a show flag. The no-argument constructor leaves every field null, 0 or false.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class YZQCommunity implements Serializable {

	private String community_id;
	private String user_id;
	private String name;
	private String logo;
	/**
	 * Has only a getter, so no method here fills it.
	 */
	private String community_backimg;
	private String content;
	private List<String> img_list;
	/**
	 * video_url has a setter but no getter.
	 */
	private List<String> video_url;
	private String honor_id;
	private String share_url;
	private String add_time;
	/**
	 * 0 until set; no other values are defined here.
	 */
	private int ispraise;
	/**
	 * Praises reuse YZQComment, so each praise entry carries the same fields as a comment.
	 */
	private List<YZQComment> praise_list;
	private List<YZQComment> comment_list;
	/**
	 * Starts false and changes only through setShow; no other field depends on it.
	 */
	private boolean show;

	public YZQCommunity() {
	}

	/**
	 * Sets only community_id, so every list stays null and must be null-checked before it is
	 * iterated.
	 */
	public YZQCommunity(String community_id) {
		this.community_id = community_id;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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

	public String getCommunity_backimg() {
		return community_backimg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getImg_list() {
		return img_list;
	}

	public void setImg_list(List<String> img_list) {
		this.img_list = img_list;
	}

	public void setVideo_url(List<String> video_url) {
		this.video_url = video_url;
	}

	public String getHonor_id() {
		return honor_id;
	}

	public void setHonor_id(String honor_id) {
		this.honor_id = honor_id;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public int getIspraise() {
		return ispraise;
	}

	public void setIspraise(int ispraise) {
		this.ispraise = ispraise;
	}

	public List<YZQComment> getPraise_list() {
		return praise_list;
	}

	public void setPraise_list(List<YZQComment> praise_list) {
		this.praise_list = praise_list;
	}

	public List<YZQComment> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<YZQComment> comment_list) {
		this.comment_list = comment_list;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
