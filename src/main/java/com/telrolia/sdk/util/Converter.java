package com.telrolia.sdk.util;

/**
 * Text conversions for display.
 */
public class Converter {

	/** The date part of a date-time text ("2024-05-01 10:00:00" gives "2024-05-01"); null gives "". */
	public static String toDateString(String dateTime) {
		if (dateTime == null) {
			return "";
		}
		String s = dateTime.trim();
		int cut = s.indexOf(' ');
		if (cut < 0) {
			cut = s.indexOf('T');
		}
		return cut < 0 ? s : s.substring(0, cut);
	}
}
