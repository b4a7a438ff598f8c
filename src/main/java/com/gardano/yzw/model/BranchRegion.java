/*
 * An area entry with an id, a name and a branch count, all stored as strings.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class BranchRegion implements Serializable {

	private String areaID;
	private String area;
	private String branch_num;

	public BranchRegion() {
	}

	/**
	 * Sets only the id and the name; branch_num stays null until setBranch_num is called.
	 */
	public BranchRegion(String areaID, String area) {
		this.areaID = areaID;
		this.area = area;
	}

	public String getAreaID() {
		return areaID;
	}

	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getBranch_num() {
		return branch_num;
	}

	public void setBranch_num(String branch_num) {
		this.branch_num = branch_num;
	}
}
