/*
 * All three fields are read-only; data is a plain Object, so each caller must check and cast it.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

/**
 * The server's answer: {"code": "200", "msg": "...", "data": ...}.
 */
public class ResponseBean implements Serializable {

	private String code;
	private String msg;
	private Object data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}
}
