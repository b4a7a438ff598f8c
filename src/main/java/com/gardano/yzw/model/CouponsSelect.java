/*
 * Serializable wrapper grouping coupons into two lists, inuse and nouse, each with a plain getter
 * and setter; a list never set stays null, and the getters hand back the stored list itself, so
 * changes made through it show in this object.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class CouponsSelect implements Serializable {
	private static final long serialVersionUID = -6896054728890871581L;
	private List<Coupons> inuse;
	private List<Coupons> nouse;
	
	@Override
	public String toString() {
		// Relies on List.toString, which calls Coupons.toString for each element, so the output
		// omits the same coupon fields that method does.
		return "CouponsSelect [inuse=" + inuse + ", nouse=" + nouse + "]";
	}

	public List<Coupons> getInuse() {
		return inuse;
	}

	public void setInuse(List<Coupons> inuse) {
		this.inuse = inuse;
	}

	public List<Coupons> getNouse() {
		return nouse;
	}

	public void setNouse(List<Coupons> nouse) {
		this.nouse = nouse;
	}
	
	
}
