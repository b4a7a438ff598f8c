package com.gardano.yzw.model;

import java.io.Serializable;

/**
 * A recharge package: money and rebate in fen, and sQrRmd, what an exchange code used with it adds
 * (fen, "0" when none).
 */
public class RechargeAccount implements Serializable {

	private String re_id;
	private String money;
	private String rebate;
	private String sQrRmd = "0";

	public String getRe_id() {
		return re_id;
	}

	public void setRe_id(String re_id) {
		this.re_id = re_id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getRebate() {
		return rebate;
	}

	public void setRebate(String rebate) {
		this.rebate = rebate;
	}

	public String getsQrRmd() {
		return sQrRmd;
	}

	public void setsQrRmd(String sQrRmd) {
		this.sQrRmd = sQrRmd;
	}
}
