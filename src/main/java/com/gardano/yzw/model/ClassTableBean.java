/*
 * Serializable timetable entry with public date, lesson number, time and status fields.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * @Package: com.gardano.yzw.model
 * @Description: 用户课程表对象
 */
public class ClassTableBean implements Serializable {

    public String lesson_date;
    public String lesson_num;
    public String lesson_time;
    public String status;

    public ClassTableBean() {
    }

    public String getStatus() {
        // Returns a display label, not the raw code: only "1" gives the leave label. Any other
        // value, null included, gives the attended label.
        return TextUtils.equals(this.status,"1")?"请  假":"已上课";
    }
}
