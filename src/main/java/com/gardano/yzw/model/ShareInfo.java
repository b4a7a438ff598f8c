/*
 * Gathers what one share needs: text, link, logo, type, ids and page details. Title through
 * shareId can be both set and read. pageType, honorWallShare and detailsPage can only be set, and
 * url and thumb can only be read, so nothing here fills those last two.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class ShareInfo implements Serializable {

	private String title;
	private String content;
	private String link;
	private String logo;
	/**
	 * Starts at 0, as detailsPage does, and honorWallShare starts false, until their setters run.
	 */
	private int type;
	private String shareId;
	private String pageType;
	private boolean honorWallShare;
	private int detailsPage;
	private String url;
	private String thumb;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public void setHonorWallShare(boolean honorWallShare) {
		this.honorWallShare = honorWallShare;
	}

	public void setDetailsPage(int detailsPage) {
		this.detailsPage = detailsPage;
	}

	public String getUrl() {
		return url;
	}

	public String getThumb() {
		return thumb;
	}
}
