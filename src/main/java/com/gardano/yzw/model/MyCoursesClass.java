/*
 * Serializable class description with an id, name, list of Lessons, start lesson, lesson count,
 * lesson time and price, all strings apart from the list. Price and lesson count have read-time
 * fallbacks; everything else is returned as stored.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class MyCoursesClass implements Serializable {
    private static final long serialVersionUID = -8517054460396502726L;
    private String id;
    private String name;
    private List<Lessons> lessons;
    private String start_lesson;
    private String lesson_num;
    private String lesson_time;
    private String price;
    public String getPrice() {
        // Null or empty price reads as "0".
        return TextUtils.isEmpty(price) ? "0" : price;
    }

    @Override
    public String toString() {
        // The price field is not printed.
        return "MyCoursesClass [id=" + id + ", name=" + name + ", lessons="
                + lessons + ", start_lesson=" + start_lesson + ", lesson_num="
                + lesson_num + ", lesson_time=" + lesson_time + "]";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Lessons> getLessons() {
        return lessons;
    }

    public void setLessons(List<Lessons> lessons) {
        this.lessons = lessons;
    }

    public String getStart_lesson() {
        return start_lesson;
    }

    public void setStart_lesson(String start_lesson) {
        this.start_lesson = start_lesson;
    }

    public String getLesson_num() {
        // Only null becomes "0": an empty string is returned as "", unlike getPrice, so a caller
        // parsing the count still has to handle the empty case.
        return lesson_num == null ? "0" : lesson_num;
    }

    public void setLesson_num(String lesson_num) {
        this.lesson_num = lesson_num;
    }

    public String getLesson_time() {
        return lesson_time;
    }

    public void setLesson_time(String lesson_time) {
        this.lesson_time = lesson_time;
    }

}
