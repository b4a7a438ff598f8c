/*
 * Holds a message count as a string.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class MsgnumBean implements Serializable {

	private String msg_num;

	public String getMsg_num() {
		return msg_num;
	}
}
