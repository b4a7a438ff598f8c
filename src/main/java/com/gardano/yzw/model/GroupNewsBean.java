/*
 * Pairs a show_time string with a list of NewsBeanNew, both read-only.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class GroupNewsBean implements Serializable {

	private String show_time;
	private List<NewsBeanNew> article_list;

	public String getShow_time() {
		return show_time;
	}

	public List<NewsBeanNew> getArticle_list() {
		return article_list;
	}
}
