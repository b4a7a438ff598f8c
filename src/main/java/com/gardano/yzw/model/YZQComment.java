/*
 * Holds one comment with its id, community_id, author, content, reply target, type, time and image
 * link. YZQCommunity keeps lists of these for both praise_list and comment_list. community_id,
 * comment_time and img_url have getters only; every other field can also be set.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class YZQComment implements Serializable {

	private String comment_id;
	private String community_id;
	private String user_id;
	private String name;
	private String logo;
	private String content;
	/**
	 * The reply id and reply name are independent fields: nothing here keeps them in step, so set
	 * both when you change either.
	 */
	private String reply_user_id;
	private String reply_user_name;
	/**
	 * A string code; this class defines and checks none of its values.
	 */
	private String comment_type;
	private String comment_time;
	private String img_url;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getCommunity_id() {
		return community_id;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReply_user_id() {
		return reply_user_id;
	}

	public void setReply_user_id(String reply_user_id) {
		this.reply_user_id = reply_user_id;
	}

	public String getReply_user_name() {
		return reply_user_name;
	}

	public void setReply_user_name(String reply_user_name) {
		this.reply_user_name = reply_user_name;
	}

	public String getComment_type() {
		return comment_type;
	}

	public void setComment_type(String comment_type) {
		this.comment_type = comment_type;
	}

	public String getComment_time() {
		return comment_time;
	}

	public String getImg_url() {
		return img_url;
	}
}
