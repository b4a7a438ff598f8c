/*
 * Serializable record of one course a user bought, combining ids and status strings with nested
 * course, class, branch, teacher and student objects. Its getters smooth over missing data:
 * several id, count and status strings fall back to "0" (status to "99") when null or empty, and
 * each nested-object getter returns a fresh empty object instead of null. Many fields have no
 * setter, and the myclass accessor pair reads and writes the same class_info field under a second
 * name.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class MyCourses implements Serializable {
    private static final long serialVersionUID = -9172346077939869537L;
    private String user_course_id;
    private String order_id;
    private Courses course;
    private MyCoursesClass class_info;
    private Branch branch;
    private MyCoursesTeacher teacher;
    private MyCoursesStudent student;
    private String status;
    private String xf_status;
    /**
     * leave_status and leava_table are public and have no accessors, so they are read and written
     * directly.
     */
    public String leave_status;
    private String leave_hide;
    private String no_audit_reason;
    private String refund_id;
    private String my_lesson;//已上课数
    private String all_lesson;//总课次
    private String group_id;
    private String buy_time;
    private String lesson_end;
    private String ticket_num;
    public List<LeaveTableBean> leava_table;

    public String getTicket_num() {
        // Null or empty reads as "0"; the same rule applies to group_id, user_course_id,
        // my_lesson, all_lesson and xf_status.
        return TextUtils.isEmpty(ticket_num) ? "0" : ticket_num;
    }

    public String getClass_id() {
        return class_id;
    }

    /**
     * Declared after its getter, which has no effect in Java; like many fields here it has no
     * setter.
     */
    private String class_id;



    @Override
    public String toString() {
        return "MyCourses{" +
                "user_course_id='" + user_course_id + '\'' +
                ", order_id='" + order_id + '\'' +
                ", course=" + course +
                ", class_info=" + class_info +
                ", branch=" + branch +
                ", teacher=" + teacher +
                ", student=" + student +
                ", status='" + status + '\'' +
                ", xf_status='" + xf_status + '\'' +
                ", leave_status=" + leave_status +
                ", leave_hide='" + leave_hide + '\'' +
                ", no_audit_reason='" + no_audit_reason + '\'' +
                ", refund_id='" + refund_id + '\'' +
                ", my_lesson='" + my_lesson + '\'' +
                ", all_lesson='" + all_lesson + '\'' +
                ", group_id='" + group_id + '\'' +
                ", buy_time='" + buy_time + '\'' +
                ", lesson_end='" + lesson_end + '\'' +
                ", ticket_num='" + ticket_num + '\'' +
                '}';
    }

    public String getLesson_end() {
        return lesson_end;
    }

    public String getBuy_time() {
        return buy_time;
    }

    public String getGroup_id() {
        return TextUtils.isEmpty(group_id) ? "0" : group_id;
    }

    public String getUser_course_id() {
        return TextUtils.isEmpty(user_course_id) ? "0" : user_course_id;
    }

    public String getLeave_hide() {
        return leave_hide;
    }

    public String getMy_lesson() {
        return TextUtils.isEmpty(my_lesson) ? "0" : my_lesson;
    }

    public String getAll_lesson() {
        return TextUtils.isEmpty(all_lesson) ? "0" : all_lesson;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public Courses getCourse() {
        // When course is null, a new Courses is built on every call and not stored, so two calls
        // return different objects and anything written into the returned one is lost.
        // getClass_info, getBranch, getTeacher and getStudent follow the same pattern.
        return course == null ? new Courses() : course;
    }

    public MyCoursesClass getClass_info() {
        return class_info == null ? new MyCoursesClass() : class_info;
    }

    public void setClass_info(MyCoursesClass class_info) {
        this.class_info = class_info;
    }

    public Branch getBranch() {
        return branch == null ? new Branch() : branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public MyCoursesTeacher getTeacher() {
        return teacher == null ? new MyCoursesTeacher() : teacher;
    }

    public void setTeacher(MyCoursesTeacher teacher) {
        this.teacher = teacher;
    }

    public MyCoursesStudent getStudent() {
        return student == null ? new MyCoursesStudent() : student;
    }

    public void setStudent(MyCoursesStudent student) {
        this.student = student;
    }

    public String getStatus() {
        // Null or empty status reads as "99" rather than "0", so callers comparing against status
        // codes see 99 for a missing status.
        return TextUtils.isEmpty(status) ? "99" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getXf_status() {
        return TextUtils.isEmpty(xf_status) ? "0" : xf_status;
    }

    public void setXf_status(String xf_status) {
        this.xf_status = xf_status;
    }

    public String getNo_audit_reason() {
        return no_audit_reason;
    }

    public void setNo_audit_reason(String no_audit_reason) {
        this.no_audit_reason = no_audit_reason;
    }

    public String getRefund_id() {
        return refund_id;
    }

    public void setRefund_id(String refund_id) {
        this.refund_id = refund_id;
    }

    /** The old course list (user/MyCoursesActivity) reads the class as "myclass"; it is class_info. */
    public MyCoursesClass getMyclass() {
        // Unlike getClass_info, this returns the raw field, so it is null when no class was set;
        // the setter below writes the same field that setClass_info does.
        return class_info;
    }

    public void setMyclass(MyCoursesClass myclass) {
        this.class_info = myclass;
    }
}
