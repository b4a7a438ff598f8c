/*
 * Serializable bean pairing an int week with the list of WeekDeatils entries for it. Both
 * accessors pass values through, so the list stays null until it is set.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class BranchCourceDetails implements Serializable{

	private static final long serialVersionUID = -1476609033142220754L;
	
	private int week;
	private List<WeekDeatils> week_list;
	
	public int getWeek() {
		return week;
	}
	public void setWeek(int week) {
		this.week = week;
	}
	public List<WeekDeatils> getWeek_list() {
		return week_list;
	}
	public void setWeek_list(List<WeekDeatils> week_list) {
		this.week_list = week_list;
	}
	

}
