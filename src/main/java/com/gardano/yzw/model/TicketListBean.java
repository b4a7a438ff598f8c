/*
 * Holds a ticket package: a raw price, remark, id, expiry date, a ticket number, a give number and
 * a show flag. getPrice scales the raw price by 1/100 and formats it. getTotalPrice multiplies the
 * scaled price by number. getUnitPrice divides that total by number plus give number and rounds.
 * Missing counts and flags read as "0".
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import com.telratix.lib.util.Logger;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class TicketListBean implements Serializable {

    public String price;
    public String remark;
    public String tp_id;
    public String exp_date;

    private String give_number;
    private String number;
    private String is_show;

    public String getGive_number() {
        return TextUtils.isEmpty(give_number) ? "0" : give_number;
    }


    /**
     * "##0.00" keeps at least one integer digit and exactly two decimals, so 12.5 formats as
     * "12.50". The field is transient, so it is left out of serialized state.
     */
    transient DecimalFormat df = new DecimalFormat("##0.00");

    public String getUnitPrice() {
        // Example: price "10000", number "2", give "1" gives a total of "200" and num 3. 200/3 is
        // about 66.67, which rounds half up to "67". A num of zero or less returns "0" before any
        // division.
        int num = Integer.parseInt(getNumber()) + Integer.parseInt(getGive_number());
        float price = Float.parseFloat(getTotalPrice());
        String result;

        if (num <= 0) {
            result = "0";
        } else {
            BigDecimal bd = new BigDecimal(price / num);

            result = bd.setScale(0, BigDecimal.ROUND_HALF_UP).toString();//四舍五入
        }
        return result;
    }

    /**
     * 用户页面显示 票对应的价钱
     */
    public String getPrice() {
        if (TextUtils.isEmpty(price))
            return "0";
        try {
            // A raw price of "1250" shows as "12.50". An unparsable price falls into the catch and
            // yields "0".
            float p = Float.parseFloat(price) / 100f;

            String str1 = df.format(p);

            return str1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "0";
    }

    public String getTotalPrice() {
        if (TextUtils.isEmpty(price))
            return "0";
        try {
            // The scaled price is multiplied by the parsed number. A price of "1000" with number
            // "3" gives 30.0.
            float p = Float.parseFloat(price) / 100f * Integer.parseInt(getNumber());
            Logger.d("=========================prices = " + p);
            int prices = (int) p;
            String result;
            // A whole total prints without decimals: 30.0 casts to 30, so the result is "30". A
            // total of 12.5 does not match its cast, so it prints as "12.5".
            if (prices == p) {
                result = String.valueOf(prices);
            } else {
                result = String.valueOf(p);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "0";
    }


    public String getNumber() {
        return TextUtils.isEmpty(number) ? "0" : number;
    }

    public String getIs_show() {
        return TextUtils.isEmpty(is_show) ? "0" : is_show;
    }
}
