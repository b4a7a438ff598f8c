/*
 * Holds one notice as five strings. notice_id has only a getter; the other four can be read and
 * replaced.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class Notice implements Serializable {

	private String notice_id;
	private String name;
	private String content;
	private String logo;
	/**
	 * Kept as a string; any parsing or format check is left to the reader.
	 */
	private String message_timestamp;

	public String getNotice_id() {
		return notice_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMessage_timestamp() {
		return message_timestamp;
	}

	public void setMessage_timestamp(String message_timestamp) {
		this.message_timestamp = message_timestamp;
	}
}
