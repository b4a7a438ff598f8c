/*
 * Holds the two coupon lists returned for a course, inuse for coupons that can be picked and nouse
 * for ones that cannot; CouponsSelectActivity fills it from JSON.
 */
package com.gardano.yzw.coupons;

import java.io.Serializable;
import java.util.List;

/*课程使用界面所有的优惠券*/

public class CouponsSelect implements Serializable{

	private static final long serialVersionUID = -6896054728890871581L;

	/**
	 * Either list may be null when the response omits it.
	 */
	private  List<Coupons>  inuse;
	private  List<Coupons>  nouse;

	@Override
	public String toString() {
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
