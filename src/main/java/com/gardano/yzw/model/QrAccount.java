/*
 * Serializable holder for a single deductions amount kept as a string.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class QrAccount implements Serializable{

	private static final long serialVersionUID = 1L;

	String deductions;

	/**
	 * Only null becomes "0". An empty string is returned unchanged.
	 */
	public String getDeductions() {
		return null == deductions ? "0" : deductions;
	}

	public void setDeductions(String deductions) {
		this.deductions = deductions;
	}
	
}
