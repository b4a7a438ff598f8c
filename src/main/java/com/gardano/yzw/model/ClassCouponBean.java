/*
 * Serializable course-coupon record whose fields are all public. The only getter is for status; it
 * turns null or empty into "0", and reading the field directly skips that default.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * @Package: com.gardano.yzw.model
 * @Description: 课程卷对象
 */
public class ClassCouponBean implements Serializable {

    public String branch_id;
    public String branch_name;
    public String total;
    public String status;
    public String exp_date;

    public ClassCouponBean() {
    }

    public String getStatus() {
        return TextUtils.isEmpty(this.status)?"0":this.status;
    }
}
