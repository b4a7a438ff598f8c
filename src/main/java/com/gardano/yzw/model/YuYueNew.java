/*
 * Holds one booking queue entry as strings: id, logo, title, classroom, two lesson times, weekday,
 * and current and maximum pupil counts. Only getWeek substitutes a value for null. Every other
 * getter returns its field unchanged, so it may be null.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class YuYueNew implements Serializable {

    private static final long serialVersionUID = 6819899422602592888L;

    /* 预约排队订单id */
    private String bespeak_id; //": "bp_573f44c48fe38",

    private String logo; //": "logo",
    private String title; //": "舞蹈19",

    private String classroom_name; //": "教室",
    /**
     * when_lesson and start_lesson show the same numeric sample and are both plain strings, so
     * callers must parse them before any time arithmetic.
     */
    private String when_lesson; //": 1447287600000,
    private String start_lesson; //": 1447287600000,
    private String week; //": "课程星期，周一",

    /**
     * Counts are strings, so parse them before comparing. As text, "9" sorts after "10".
     */
    private String pupils_num; //": "当前学员数",
    private String pupils_max; //": "上课对班级最大申请数"

    public String getBespeak_id() {
        return bespeak_id;
    }

    public void setBespeak_id(String bespeak_id) {
        this.bespeak_id = bespeak_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getClassroom_name() {
        return classroom_name;
    }

    public void setClassroom_name(String classroom_name) {
        this.classroom_name = classroom_name;
    }

    public String getWhen_lesson() {
        return when_lesson;
    }

    public void setWhen_lesson(String when_lesson) {
        this.when_lesson = when_lesson;
    }

    public String getStart_lesson() {
        return start_lesson;
    }

    public void setStart_lesson(String start_lesson) {
        this.start_lesson = start_lesson;
    }

    /**
     * Null becomes "", so the weekday can be displayed or concatenated without a null check. An
     * empty string is returned unchanged.
     */
    public String getWeek() {
        return week == null ? "" : week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getPupils_num() {
        return pupils_num;
    }

    public void setPupils_num(String pupils_num) {
        this.pupils_num = pupils_num;
    }

    public String getPupils_max() {
        return pupils_max;
    }

    public void setPupils_max(String pupils_max) {
        this.pupils_max = pupils_max;
    }

}
