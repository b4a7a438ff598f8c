/*
 * Static date helpers that format epoch milliseconds in the device's default time zone, turn an
 * ISO date string into a Chinese-style date through Joda-Time, compare two yyyy-MM-dd strings and
 * count the days in a month. Each call builds its own formatter, so calls share no state.
 */
package com.telratix.lib.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * 
 * @Description: 日期工具类Util
 */
public class DateUtil {
	
	/**
	 * 格式毫秒时间为日期
	 * @param timeInMillis
	 */
	public static String formatDateTime(long timeInMillis) { 
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Calendar calendar = Calendar.getInstance(); 
		calendar.setTimeInMillis(timeInMillis); 
		return dateformat.format(calendar.getTime());
	}
	
	/**
	 * 格式毫秒时间为日期(yyyy-MM-dd)
	 * @param timeInMillis
	 */
	public static String formatDate(long timeInMillis){
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd"); 
		Calendar calendar = Calendar.getInstance(); 
		calendar.setTimeInMillis(timeInMillis); 
		return dateformat.format(calendar.getTime()); 
	}
	
	/**
	 * 将标准时间格式化为中文格式
	 * 
	 * @param dateStr
	 */
	public static String formatChineseDate(String dateStr) {
		// Joda-Time parses the string as ISO-8601 and throws IllegalArgumentException on other
		// text.
		DateTime chineseDate = new DateTime(dateStr);
		return chineseDate.toString("yyyy年M月d日", Locale.CHINESE);
	}

	/**
	 * 比较两个日期,前者在后者之前，则 compareDate(“2007-12-20”, “2007-12-21”) 会返回 -1,相等 比较结果为0
	 * ，如果第一个日期在第二个日期之后为1
	 * 
	 * @param date1
	 * @param date2
	 */
	public static int compareDates(String date1, String date2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();

		try {
			// If either parse fails, the message is printed and any calendar not yet set keeps the
			// current time.
			c1.setTime(df.parse(date1));
			c2.setTime(df.parse(date2));
		} catch (ParseException e) {
			System.err.println("日期格式不正确");
		}
		// Calendar.compareTo yields -1, 0 or 1 from the two millisecond values.
		int result = c1.compareTo(c2);
		return result;
	}

	/**
	 * 获取当月的天数
	 * 
	 * @param year
	 * @param month
	 */
	public static int daysInMonth(int year, int month) {
		int daysInMonth;
		boolean leapYear;
		// A year counts as leap when year % 4 is 0. For example, 1950 % 4 is 2, so February gets
		// 28 days.
		int iYear = year % 4;

		switch (iYear) {
		case 0:
			leapYear = true;
			break;
		default:
			leapYear = false;
			break;
		}

		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daysInMonth = 31;
			break;
		case 2:
			daysInMonth = leapYear ? 29 : 28;
			break;
		// Months 4, 6, 9 and 11 land here, and so does any value outside 1 to 12.
		default:
			daysInMonth = 30;
			break;
		}

		return daysInMonth;
	}
}
