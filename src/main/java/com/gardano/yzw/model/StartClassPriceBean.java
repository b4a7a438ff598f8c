/*
 * Carries a class id, a lesson date, a starting lesson number, a lesson count, and a list of
 * per-lesson LessonArrayBean entries as outlined in the class comment.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.List;

/**
 * "lesson_date":课程上课时间（时间戳）,
 * "lesson_no":开课最初 除去已开的课后课程的编号，
 * "lesson_arr":{ "lesson_no":这节课的编号， "date":开始上课时间， "price":每节课的价格， "price_qj":全景价格（元）， "display_name":小程序展示名称， "teacher_id":上课老师的Id ※通过teacher_id调用[获取老师详情]接口※ }
 */
public class StartClassPriceBean implements Serializable {
    public String class_id;
    public String lesson_date;
    /**
     * Held as an int while the other scalar fields are strings. If it is never set, it stays 0.
     */
    private int lesson_no;
    public String lesson_num;

    public String getLesson_date() {
        return lesson_date;
    }

    public void setLesson_date(String lesson_date) {
        this.lesson_date = lesson_date;
    }

    public int getLesson_no() {
        return lesson_no;
    }

    public void setLesson_no(int lesson_no) {
        this.lesson_no = lesson_no;
    }

    /**
     * Returns the lesson_arr field declared at the end of the class. The result is null until it
     * is set.
     */
    public List<LessonArrayBean> getLesson_arr() {
        return lesson_arr;
    }

    public void setLesson_arr(List<LessonArrayBean> lesson_arr) {
        this.lesson_arr = lesson_arr;
    }

    private List<LessonArrayBean> lesson_arr;
}
