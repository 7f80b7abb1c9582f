/*
 * Formats and parses dates with a new SimpleDateFormat on each call. A null date formats to "",
 * and a blank or unparseable string parses to null.
 */
package com.veldanex.server.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 日期格式化工具，null 日期得到 ""。
 */
public class DateUtil {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String getDefaultDateFormat(Date date) {
		return getMemDateFormat(date, DEFAULT_PATTERN);
	}

	public static String getMemDateFormat(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	public static String getStringDateAsFormat(Date date, String pattern) {
		return getMemDateFormat(date, pattern);
	}

	/**
	 * 按格式解析日期，空串或格式不符时返回 null。
	 */
	public static Date getDateFromStringDate(String date, String pattern) {
		if (StringUtils.isBlank(date)) {
			return null;
		}
		try {
			// The input is trimmed first. DateFormat.parse reads only as much of the text as the
			// pattern needs, so any trailing text after a valid date is ignored.
			return new SimpleDateFormat(pattern).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
