/*
 * Holds one student: ids and personal details, a list of Benefit, and a float total price. Logo,
 * gender, relation and benefit have getters only.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class Student implements Serializable {

	private String student_id;
	private String name;
	private String logo;
	private String birthday;
	private String gender;
	private String relation;
	private List<Benefit> benefit;
	/**
	 * The only numeric field. It starts at 0.0f and changes only through setTotalPrice; nothing
	 * here derives it from benefit.
	 */
	private float totalPrice;

	public String getStudent_id() {
		return student_id;
	}

	public void setStudent_id(String student_id) {
		this.student_id = student_id;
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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public String getRelation() {
		return relation;
	}

	public List<Benefit> getBenefit() {
		return benefit;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}
}
