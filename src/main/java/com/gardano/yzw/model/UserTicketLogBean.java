/*
 * Represents one ticket ledger entry: id, type code, date, description and a signed change count.
 * getChange_count prefixes positive counts with "+". getTypeName maps type codes "1" to "5" to
 * fixed labels.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 课程券流水
 */

public class UserTicketLogBean implements Serializable {
    /**
     * "id": "ls_5bdb3ff4ca638"	流水ID
     * "type":"1"	消费类型： 1划课 2报名 3购买 4续费
     * "change_count": -1,	本次变动的数量： 正数为本次收入 负数为本次消耗
     * "happen_date": "2018-11-02"	发生日期
     * "content": "划课"	描述
     */

    public String id;
    public String type;
    public String happen_date;
    public String content;
    private String change_count;

    /**
     * Examples: "3" gives "+3", "-1" stays "-1", and "0", null or empty give "0". A non-numeric
     * value is caught and also gives "0".
     */
    public String getChange_count() {
        String result;
        String num = TextUtils.isEmpty(change_count) ? "0" : change_count;
        try {
            int count = Integer.parseInt(num);
            if (count > 0) {
                result = "+" + change_count;
            } else if (count < 0) {
                result = String.valueOf(change_count);
            } else {
                result = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "0";
        }
        return result;
    }

    /**
     * Handles code "5" in addition to the four codes listed in the class comment. Any other value,
     * null included, yields "其他".
     */
    public String getTypeName() {
        return TextUtils.equals("1", type) ? "划课" :
                (TextUtils.equals("2", type) ? "报名" :
                        (TextUtils.equals("3", type) ? "购买" :
                                (TextUtils.equals("4", type) ? "续费" :
                                        (TextUtils.equals("5", type) ? "因调整课节产生变动" : "其他"))));
    }
}
