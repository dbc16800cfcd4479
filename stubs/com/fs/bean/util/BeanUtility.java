// Small working replacement of the framework class BeanUtility, written from its callers.
package com.fs.bean.util;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Parsing of numbers and dates, date arithmetic and literal text replace and split.
 */
public class BeanUtility {
	/** The number in the text, or null for text that is no number. */
	public BigDecimal parseBigDecimal(String text) {
		try {
			return text == null ? null : new BigDecimal(text.trim());
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/** The date of text in the form yyyy-MM-dd, or null for text that is no such date. */
	public java.sql.Date parseSQLDate(String text) {
		if (text == null) return null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try {
			return new java.sql.Date(format.parse(text.trim()).getTime());
		} catch (ParseException ex) {
			return null;
		}
	}

	public java.util.Date plusDate(java.util.Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	public static String replace(String text, String target, String replacement) {
		return text == null ? null : text.replace(target, replacement);
	}

	/** Every piece between separators, empty ones included. */
	public static String[] split(String text, String separator) {
		List<String> pieces = new ArrayList<>();
		int start = 0;
		for (int idx = text.indexOf(separator); idx >= 0; idx = text.indexOf(separator, start)) {
			pieces.add(text.substring(start, idx));
			start = idx + separator.length();
		}
		pieces.add(text.substring(start));
		return pieces.toArray(new String[0]);
	}

	public static Timestamp getCurrentTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	public static Calendar getCalendar() {
		return Calendar.getInstance();
	}
}
