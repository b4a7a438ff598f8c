/*
 * Holds a list of week strings next to a list of ClassBean, both read-only.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class ClassesByWeekBean implements Serializable {

	private List<String> have_weeks;
	private List<ClassBean> class_list;

	public List<String> getHave_weeks() {
		return have_weeks;
	}

	public List<ClassBean> getClass_list() {
		return class_list;
	}
}
