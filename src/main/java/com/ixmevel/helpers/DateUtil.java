/*
 * Converts between Date and the three fixed text patterns below. Parsing yields null on empty,
 * null or unreadable input, and formatting yields "" for a null Date.
 */
package com.ixmevel.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts between the server's date texts and Date. Parsing returns null for an empty or
 * unreadable text, formatting returns "" for a null Date.
 */
public class DateUtil {

	private static final String MYSQL_TIMESTAMP = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_STRING = "yyyy-MM-dd";
	private static final String READABLE_DATE = "dd MMM yyyy";

	public static Date parseFromMysqlTimestamp(String timestamp) {
		return parse(timestamp, MYSQL_TIMESTAMP);
	}

	public static String parseToMysqlTimestamp(Date date) {
		return format(date, MYSQL_TIMESTAMP);
	}

	public static Date parseFromDateString(String dateString) {
		return parse(dateString, DATE_STRING);
	}

	public static String parseToDateString(Date date) {
		return format(date, DATE_STRING);
	}

	public static String parseToReadableDate(Date date) {
		return format(date, READABLE_DATE);
	}

	public static String parseToReadableDate(Date date, String pattern) {
		return format(date, pattern);
	}

	private static Date parse(String text, String pattern) {
		if (text == null || text.length() == 0) return null;
		try {
			// A new formatter is built on each call, so no SimpleDateFormat instance is ever
			// shared. Locale.US keeps month names and digits independent of the device locale. The
			// parser is lenient by default, so an out-of-range field such as month 13 rolls over
			// rather than failing.
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	private static String format(Date date, String pattern) {
		// A null Date gives "" rather than an exception.
		if (date == null) return "";
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
