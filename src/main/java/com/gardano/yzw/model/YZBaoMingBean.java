/*
 * Holds a class sign-up context: class id, its ClassBean and Branch, a unit lesson number, an
 * order id and two student id lists. The two list getters never return null, because an unset list
 * yields a new empty ArrayList.
 */
package com.gardano.yzw.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YZBaoMingBean implements Serializable {

    /**
     * "class_id": "class_552efc1a3f33",
     * "classbean": {
     * "branch_name": "某分校",
     * "class_name": "某班级",
     * "day_of_weeks": "如200表示 周二 周日",
     * "lesson_time": "如15:00",
     * "lesson_duration": "如90",
     * "classroom_name": "某教室"
     * }
     */
    public String class_id;
    public ClassBean classbean;
    public Branch branch;

    public String classUnitLessonNo;

    private List<Object> listMySelectStusIds;
    private List<String> listStudentIdsFromClasses;

    public void setListMySelectStusIds(List<Object> listMySelectStusIds) {
        this.listMySelectStusIds = listMySelectStusIds;
    }

    public void setListStudentIdsFromClasses(List<String> listStudentIdsFromClasses) {
        this.listStudentIdsFromClasses = listStudentIdsFromClasses;
    }

    /**
     * The empty list created on null is not stored. Adding to it leaves this bean unchanged, so
     * call setListMySelectStusIds to keep a list. getListStudentIdsFromClasses behaves the same
     * way.
     */
    public List<Object> getListMySelectStusIds() {
        return listMySelectStusIds == null ? new ArrayList<>() : listMySelectStusIds;
    }

    public List<String> getListStudentIdsFromClasses() {
        return listStudentIdsFromClasses == null ? new ArrayList<>() : listStudentIdsFromClasses;
    }

    /**
     * Leaves every field null so the public fields and setters can be filled afterwards.
     */
    public YZBaoMingBean() {
    }

    /**
     * Sets only the class id, class and branch. The lists, classUnitLessonNo and order_id stay
     * unset.
     */
    public YZBaoMingBean(String class_id, ClassBean classbean, Branch branch) {
        this.class_id = class_id;
        this.classbean = classbean;
        this.branch = branch;
    }

    public String order_id;


}
