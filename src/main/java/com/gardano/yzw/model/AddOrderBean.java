package com.gardano.yzw.model;

import java.io.Serializable;

/**
 * What the event page's addOrder bridge call hands over: status 0 means there is something to pay.
 */
public class AddOrderBean implements Serializable {

	private String order_id;
	public int status;

	public String getOrder_id() {
		return order_id;
	}
}
