/*
 * Carries one class from a search result: identity, pricing, schedule, place, teacher and age
 * range. Most fields are strings as received, plus a nested Branch and a list of Lessons. The
 * class is Serializable so it can travel as an Intent extra; CourseBuySuccessActivity reads it
 * back with getSerializable. Plain getters and setters expose each field, and only getStudent_ids
 * and getCoupons substitute a default for null.
 */
package com.gardano.yzw.dances;

import com.gardano.yzw.dances.util.Lessons;
import com.gardano.yzw.model.Branch;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果，班级对象实体类
 *
 */
public class ClassesCourse implements Serializable {
    /**
     * Fixed so that serialized instances still read back after compatible changes; changing it
     * makes data serialized under the old value fail with InvalidClassException.
     */
    private static final long serialVersionUID = 209281826967647389L;

    private String class_id;//班级ID
    private String course_id;//课程Id
    private String price;//价格
    private String class_name;//班级名称
    /**
     * Counts, prices and times are kept as strings, so callers must parse them and handle a null
     * or non-numeric value themselves.
     */
    private String pupils_num;//已报名人数
    private String pupils_max;//最大人数
    private String start_lesson;//开课时间
    private String lesson_num;//课程上课次数
    private String branch_id;//教学点id
    private String status;// 课程状态
    private String rebate;//折扣,返利,
    private String lesson_time;   //每节课时间
    /**
     * Serializing this object also writes branch and each Lessons element, so those types must be
     * serializable as well, or writing throws NotSerializableException.
     */
    private List<Lessons> lessons; //本课程的时间上课信息

    private Branch branch;//教学点信息

    private String sale_info;//课程标签
    private String discount_type;//是否打折
    private String amount;//现价
    private String old_amount;//原价

    private String course_name;//课程名称
    private String course_logo;//课程封面
    private String introduction;//简介

    private String classroom_name;//教室名称
    private String class_room;//教室
    private String locale;//位置
    /**
     * Coordinates are strings too; nothing here checks that they form a valid position.
     */
    private String latitude;//纬度
    private String longitude;//经度
    private String teacher_name;//老师名称
    private String teacher_id;// 教练id
    private String teacher_logo;// 教练头像

    private String student_ids; // 课程可用学员

    private String old_price;//计算实例的原价
    private String yue;//日期
    /**
     * Both bounds are independent fields; no check keeps minage at or below maxage.
     */
    private String minage, maxage;//最小年龄,最大年龄
    private String coupons; //是否有优惠券 0=没有 大于0有优惠券,

    public String getMinage() {
        return minage;
    }

    public void setMinage(String minage) {
        this.minage = minage;
    }

    public String getMaxage() {
        return maxage;
    }

    public void setMaxage(String maxage) {
        this.maxage = maxage;
    }

    public String getOld_price() {
        return old_price;
    }

    public void setOld_price(String old_price) {
        this.old_price = old_price;
    }

    public String getOld_amount() {
        return old_amount;
    }

    public void setOld_amount(String old_amount) {
        this.old_amount = old_amount;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }

    public String getSale_info() {
        return sale_info;
    }

    public void setSale_info(String sale_info) {
        this.sale_info = sale_info;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRebate() {
        return rebate;
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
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

    /**
     * Shown as the start date on the purchase success screen.
     */
    public String getStart_lesson() {
        return start_lesson;
    }

    public void setStart_lesson(String start_lesson) {
        this.start_lesson = start_lesson;
    }


    /**
     * Read by CourseBuySuccessActivity together with getLesson_time to build its lesson-count
     * line.
     */
    public String getLesson_num() {
        return lesson_num;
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


    /**
     * amount and price are separate fields; setting one does not change the other.
     */
    public String getAmount() {
        return amount;
    }


    public void setAmount(String amount) {
        this.amount = amount;
    }


    public String getStudent_ids() {
        // Returns an empty string instead of null, so callers can use the result without a null
        // check.
        return student_ids == null ? "" : student_ids;
    }


    public void setStudent_ids(String student_ids) {
        this.student_ids = student_ids;
    }


    public String getCourse_name() {
        return course_name;
    }


    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }


    public String getCourse_logo() {
        return course_logo;
    }


    public void setCourse_logo(String course_logo) {
        this.course_logo = course_logo;
    }


    public String getIntroduction() {
        return introduction;
    }


    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }


    public String getClassroom_name() {
        return classroom_name;
    }


    public void setClassroom_name(String classroom_name) {
        this.classroom_name = classroom_name;
    }


    public String getClass_room() {
        return class_room;
    }


    public void setClass_room(String class_room) {
        this.class_room = class_room;
    }


    public String getLocale() {
        // Shown as the class location on the purchase success screen.
        return locale;
    }


    public void setLocale(String locale) {
        this.locale = locale;
    }


    public String getLatitude() {
        return latitude;
    }


    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }


    public String getLongitude() {
        return longitude;
    }


    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }


    public String getTeacher_name() {
        return teacher_name;
    }


    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }


    public String getTeacher_id() {
        return teacher_id;
    }


    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }


    public String getTeacher_logo() {
        return teacher_logo;
    }


    public void setTeacher_logo(String teacher_logo) {
        this.teacher_logo = teacher_logo;
    }


    /**
     * May return null when no lessons were set; CourseBuySuccessActivity checks for that before
     * looping.
     */
    public List<Lessons> getLessons() {
        return lessons;
    }


    public void setLessons(List<Lessons> lessons) {
        this.lessons = lessons;
    }


    public String getYue() {
        return yue;
    }


    public void setYue(String yue) {
        this.yue = yue;
    }


    public String getBranch_id() {
        return branch_id;
    }


    public void setBranch_id(String branch_id) {
        this.branch_id = branch_id;
    }


    /**
     * The nested branch and branch_id are set separately, and nothing here keeps them in step.
     */
    public Branch getBranch() {
        return branch;
    }


    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public String getCoupons() {
        // A missing value reads as "0", which the field comment treats as no coupon, so callers
        // need no null check.
        return coupons == null ? "0" : coupons;
    }

    public void setCoupons(String coupons) {
        this.coupons = coupons;
    }

}
