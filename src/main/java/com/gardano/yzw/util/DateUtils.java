/*
 * Turns a timestamp into a short Chinese relative-time label: seconds, minutes or hours before or
 * after now, 'yesterday' or 'tomorrow', or else the absolute date. toRelativeTimeFromString parses
 * text with the same pattern the fallback uses and delegates to toRelativeTime, which relies on
 * three unit helpers that truncate by integer division.
 */
package com.gardano.yzw.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String toRelativeTimeFromString(String date){
        //读入日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:m:s");
        Date strtodate = null;
        try {
            strtodate = formatter.parse(date);
            System.out.println(toRelativeTime(strtodate));
        } catch (ParseException e) {
            e.printStackTrace();
        }finally {
            // Returning from finally discards any exception thrown in the try, so unparseable or
            // null input yields null instead of throwing.
            return toRelativeTime(strtodate);
        }
    }

    public static String toRelativeTime(Date date) {
        if(date == null){
            return null;
        }
        String time = null;
        Date now = new Date();

        // Positive when date is in the past and negative when it is in the future; the future
        // branch takes the absolute value and applies the same thresholds.
        long del = now.getTime() - date.getTime();

        if(del < 0) {
            del = Math.abs(del);
            // Thresholds are under 60 s, under 45 min, under 24 h and under 48 h. Example: 50 min
            // is 3,000,000 ms, which is past the 45-minute limit; toHours then yields 0, and the
            // floor of 1 produces '1小时前'.
            if(del < 1000 * 60) {
                long de = DateUtils.toSeconds(del);
                time = (de > 0 ? de : 1)+"秒后";
            } else if(del < 1000 * 60 * 45) {
                long de = DateUtils.toMinutes(del);
                time = (de > 0 ? de : 1)+"分钟后";
            } else if(del < 1000 * 60 * 60 * 24) {
                long de = DateUtils.toHours(del);
                time = (de > 0 ? de : 1)+"小时后";
            } else if(del < 1000 * 60 * 60 * 24 * 2) {
                time = "明天";
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:m:s");
                String strtime = formatter.format(date);
                time = strtime;
            }
        } else {
            if(del < 1000 * 60) {
                long de = DateUtils.toSeconds(del);
                time = (de > 0 ? de : 1)+"秒前";
            } else if(del < 1000 * 60 * 45) {
                long de = DateUtils.toMinutes(del);
                time = (de > 0 ? de : 1)+"分钟前";
            } else if(del < 1000 * 60 * 60 * 24) {
                long de = DateUtils.toHours(del);
                time = (de > 0 ? de : 1)+"小时前";
            } else if(del < 1000 * 60 * 60 * 24 * 2) {
                time = "昨天";
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:m:s");
                String strtime = formatter.format(date);
                time = strtime;
            }
        }
        return time;
    }


    /************************************************************
     ******************** Private Static Methods ****************
     ************************************************************/

    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }
}
