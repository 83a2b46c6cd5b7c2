/*
 * Formats the current time and parses times in the single pattern yyyy-MM-dd HH:mm:ss.
 */
package org.elnetra.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 当前时间，格式yyyy-MM-dd HH:mm:ss */
	public static String getCurrentDateTimeStr() {
		// Each call makes a new formatter, so concurrent callers never share one SimpleDateFormat,
		// which is not thread-safe.
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA).format(new Date());
	}

	/** 解析yyyy-MM-dd HH:mm:ss格式的时间，失败返回null */
	public static Date parseDateTime(String dateTime) {
		try {
			// parse reads from the start of the string, and text after the pattern is ignored.
			return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA).parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
