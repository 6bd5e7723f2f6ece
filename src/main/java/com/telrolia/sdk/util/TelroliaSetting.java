/*
 * Each call re-reads the whole settings file. get returns one value or null. put merges one key
 * into the stored object and rewrites the file with the full object.
 */
package com.telrolia.sdk.util;

import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.util.fileIO.TelroliaFileOper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings stored as a single JSON object in the file "telrolia_setting".
 */
public class TelroliaSetting {

	public static final String SETTING = "telrolia_setting";

	public static Object get(String key) {
		JSONObject obj = getFileContent();
		
		// Returns null when the key is absent or when the file is blank or not valid JSON.
		if (obj != null && obj.has(key))
			try {
				return obj.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		return null;
	}
	
	public static JSONObject getFileContent() {
		String str = TelroliaFileOper.getFileContent(TelroliaSDK.getContext(), SETTING);		
		// Blank content per Validator.isBlank, or text that fails JSON parsing, yields null rather
		// than an exception.
		if (!Validator.isBlank(str))
			try {
				return new JSONObject(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		return null;
	}
	
	public static void put(String key, Object val) {
		JSONObject obj = getFileContent();
		// When the file is missing, blank or unparseable, put starts a fresh object, so the
		// rewritten file then holds only the new key.
		if (obj == null) obj = new JSONObject();
		
		try {
			obj.put(key, val);
			
			TelroliaFileOper.setFileContent(TelroliaSDK.getContext(), SETTING, obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
