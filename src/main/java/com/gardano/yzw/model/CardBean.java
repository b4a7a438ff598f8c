/*
 * A card offer with getters only and no constructor arguments, so its fields can be filled only
 * through reflection or deserialization. Its prices, duration and count are strings.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class CardBean implements Serializable {

	private String card_id;
	private String name;
	private String type;
	private String price;
	private String old_price;
	private String duration;
	private String count;
	private String promotion_des;

	public String getCard_id() {
		return card_id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public String getOld_price() {
		return old_price;
	}

	public String getDuration() {
		return duration;
	}

	public String getCount() {
		return count;
	}

	public String getPromotion_des() {
		return promotion_des;
	}
}
