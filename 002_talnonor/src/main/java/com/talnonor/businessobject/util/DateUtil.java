/*
 * Formats dates and current clock readings as strings, and computes the date a given number of
 * days from now.
 */
package com.talnonor.businessobject.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {


	private DateUtil() {
	}

	/**
	 * Pads a single-character value with a leading zero, so "7" becomes "07". Longer values are
	 * returned unchanged.
	 */
	private static String formatString(String value) {
		if (value.length() == 1) {
			value = new StringBuffer("0").append(value).toString();
		}
		return value;
	}


	public static String getFormattedDateString(Date inDate) {

	    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	    String outDate = dateFormat.format(inDate);

		return outDate;
	}

	public static String getSystemDateAsMMDDYY() {
		Calendar gDate = new GregorianCalendar();
		return getSystemDateAsMMDDYY(gDate);
	}

	public static String getSystemDateAsMMDDYY(Calendar gDate) {
		// The argument is replaced by a new GregorianCalendar, so the result reflects the current
		// clock. The year keeps all its digits, giving month, day and year with no separators.
		gDate = new GregorianCalendar();
		String year = formatString(Integer.toString(gDate.get(Calendar.YEAR)));
		String month = formatString(Integer.toString(gDate.get(Calendar.MONTH) + 1));
		String day = formatString(Integer.toString(gDate.get(Calendar.DAY_OF_MONTH)));

		return new StringBuffer(String.valueOf(month)).append(day).append(year).toString();
	}

	public static String getSystemTimeAsHHMMSS() {
		Calendar gDate = new GregorianCalendar();
		return getSystemTimeAsHHMMSS(gDate);

	}

	public static String getSystemTimeAsHHMMSS(Calendar gDate) {
		// Same replacement: the current 24-hour hour, minute and second, each two digits.
		gDate = new GregorianCalendar();
		String hour = formatString(Integer.toString(gDate.get(Calendar.HOUR_OF_DAY)));
		String min = formatString(Integer.toString(gDate.get(Calendar.MINUTE)));
		String sec = formatString(Integer.toString(gDate.get(Calendar.SECOND)));

		return new StringBuffer(String.valueOf(hour)).append(min).append(sec).toString();
	}

	public static Date getCalculatedDate(int numberOfDays) {
		Calendar cal = new GregorianCalendar();
		// A negative numberOfDays moves backward, and Calendar.add rolls months and years over as
		// needed.
		cal.add(Calendar.DATE,numberOfDays);
		return cal.getTime();
	}
}
