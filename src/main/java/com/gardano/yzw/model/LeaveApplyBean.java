/*
 * Serializable pair of public string fields with no accessors or logic.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class LeaveApplyBean implements Serializable {
    public String group_id;
    public String hide_msg;

}
