/*
 * Formats "yyyy-MM-dd HH:mm:ss" timestamps as relative labels; text that doesn't parse is returned
 * unchanged.
 */
package com.pririren.haimi.video.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 时间显示 */
public class StringUtils {

	/** "yyyy-MM-dd HH:mm:ss" 转成 刚刚、n分钟前、n小时前、昨天、前天、n天前 或日期；解析不了原样返回 */
	public static String friendly_time(String sdate) {
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(sdate);
		} catch (Exception e) {
			return sdate;
		}
		long diff = System.currentTimeMillis() - time.getTime();
		// Days are counted between local midnights and rounded, so a 23- or 25-hour day still
		// counts as one. For example, 23:50 the previous day is 1 day, "昨天", even if only ten
		// minutes have passed.
		long days = Math.round((startOfDay(new Date()) - startOfDay(time)) / 86400000.0);
		// On the same calendar day, elapsed time decides: under a minute gives "刚刚", and 150
		// minutes gives "2小时前". A later time today also gives "刚刚", because diff is negative.
		// Future days give a negative count and fall through to the plain date.
		if (days == 0) {
			if (diff < 60000L) {
				return "刚刚";
			}
			if (diff < 3600000L) {
				return diff / 60000L + "分钟前";
			}
			return diff / 3600000L + "小时前";
		}
		if (days == 1) {
			return "昨天";
		}
		if (days == 2) {
			return "前天";
		}
		if (days > 2 && days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
	}

	private static long startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
