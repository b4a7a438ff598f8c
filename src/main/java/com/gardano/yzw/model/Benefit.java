package com.gardano.yzw.model;

import java.io.Serializable;

/**
 * A student's discount on a class: type 1 keeps number percent of the price, type 2 takes number
 * off it (fen).
 */
public class Benefit implements Serializable {

	private int type;
	private int number;
	private String title;
	private String condition_des;

	public int getType() {
		return type;
	}

	public int getNumber() {
		return number;
	}

	public String getTitle() {
		return title;
	}

	public String getCondition_des() {
		return condition_des;
	}
}
