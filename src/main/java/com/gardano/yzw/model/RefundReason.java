/*
 * Groups a list of refund reason strings with two RefundInfo breakdowns, one in ref_yue and one in
 * ref_cash.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

public class RefundReason implements Serializable {

	private static final long serialVersionUID = -4428451379282733618L;
	private List<String> reasons;
	private RefundInfo ref_yue; // 尊享贵宾
	private RefundInfo ref_cash; // 流沙
	
	/**
	 * Returns the stored list itself, or null if none was set. No copy or empty default is made.
	 * The RefundInfo getters also return null when unset.
	 */
	public List<String> getReasons() {
		return reasons;
	}
	public void setReasons(List<String> reasons) {
		this.reasons = reasons;
	}
	public RefundInfo getRef_yue() {
		return ref_yue;
	}
	public void setRef_yue(RefundInfo ref_yue) {
		this.ref_yue = ref_yue;
	}
	public RefundInfo getRef_cash() {
		return ref_cash;
	}
	public void setRef_cash(RefundInfo ref_cash) {
		this.ref_cash = ref_cash;
	}
}
