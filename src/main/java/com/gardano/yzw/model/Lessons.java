/*
 * Serializable pair of strings, a week and a lesson time, with getters, setters and two
 * constructors; no parsing or checks are done on either value.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class Lessons implements Serializable {
    private static final long serialVersionUID = -1879507434103909933L;
    private String week;
    private String when_lesson;

    /**
     * Leaves both fields null until the setters are called.
     */
    public Lessons() {
    }

    public Lessons(String week, String when_lesson) {
        this.week = week;
        this.when_lesson = when_lesson;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getWhen_lesson() {
        return when_lesson;
    }

    public void setWhen_lesson(String when_lesson) {
        this.when_lesson = when_lesson;
    }

}
