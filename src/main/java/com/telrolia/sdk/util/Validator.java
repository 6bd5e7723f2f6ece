package com.telrolia.sdk.util;

import java.util.regex.Pattern;

/**
 * Input checks shared by the SDK screens.
 */
public class Validator {

	/** 用户名：6-12位，由字母、数字组成 */
	private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z0-9]{6,12}$");

	/** True for null, empty or whitespace-only text. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isUserName(String str) {
		return str != null && USER_NAME.matcher(str).matches();
	}
}
