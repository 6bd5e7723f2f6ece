package com.telrolia.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Check of a resident identity card number: 15 digits (old form) or 17 digits plus a check
 * character, with a real birth date that is not in the future.
 */
public class IdentityCertification {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final char[] CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	public static boolean checkIDCard(String id) {
		if (id == null) {
			return false;
		}
		id = id.trim().toUpperCase();
		String birth;
		if (id.length() == 15) {
			if (!id.matches("\\d{15}")) {
				return false;
			}
			birth = "19" + id.substring(6, 12);
		} else if (id.length() == 18) {
			if (!id.matches("\\d{17}[0-9X]")) {
				return false;
			}
			birth = id.substring(6, 14);
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			if (CHECK[sum % 11] != id.charAt(17)) {
				return false;
			}
		} else {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date date = format.parse(birth);
			return date.getTime() <= System.currentTimeMillis() && Integer.parseInt(birth.substring(0, 4)) >= 1900;
		} catch (ParseException e) {
			return false;
		}
	}
}
