package com.gardano.yzw.coupons;

/**
 * A tab of the coupon screen: its type (1 usable, 2 history) and title.
 */
public class CouponsTitleBean {

	private int type;
	private String name;

	public CouponsTitleBean(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
