/*
 * Tells whether a JSON response's "ok" field reads as true. Unparsable text, a missing field or
 * any other value gives false.
 */
package com.telrolia.sdk.open.http.support;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSupport {
	public static boolean isOk(String res) {
		try {
			JSONObject json = new JSONObject(res);
			if ("true".equals(json.getString("ok")))
				return true;
			else
				return false;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}
