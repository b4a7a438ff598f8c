/*
 * A leave entry with public fields and no accessors; status is an int and defaults to 0 when
 * unset.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class LeaveTableBean implements Serializable {

	public String lesson_no;
	public String lesson_date;
	public String time;
	public int status;
}
