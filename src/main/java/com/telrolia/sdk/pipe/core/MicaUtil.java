package com.telrolia.sdk.pipe.core;

import com.telrolia.sdk.util.TelroliaConfig;

/**
 * Addresses on the mica server (channel logins).
 */
public class MicaUtil {

	/** The mica address of a path such as "/huawei/player/hmslogin.action". */
	public static String getLoginUrl(String path) {
		return TelroliaConfig.mica + path;
	}
}
