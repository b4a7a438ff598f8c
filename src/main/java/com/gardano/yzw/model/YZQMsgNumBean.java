/*
 * A message count and a last message id, both read-only strings; msgnum must be parsed before it
 * can be compared as a number.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class YZQMsgNumBean implements Serializable {

	private String msgnum;
	private String lastmsg_id;

	public String getMsgnum() {
		return msgnum;
	}

	public String getLastmsg_id() {
		return lastmsg_id;
	}
}
