package com.telrolia.sdk.pipe.core;

import android.util.Log;

import com.telrolia.sdk.Constants;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.http.HttpUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests to the grit (operation) server: activation, update check, session check, orders and
 * charge history. Answers are {code, message, data}; 10000 is success.
 */
public class GritUtil {
	private static final String TAG = "GritUtil";

	/** Activation of this install (device fields as read by TelroliaSDK.getDeviceInfo). */
	public static String getActivityUrl() {
		return url("/operation/client/activate.action", "gameCode", TelroliaConfig.gameId,
				"channelCode", TelroliaConfig.channel, "clientType", TelroliaConfig.ctype,
				"clientVersion", TelroliaConfig.version, "pk", TelroliaConfig.pk, "imei", TelroliaConfig.imei,
				"mac", TelroliaConfig.mac, "androidId", TelroliaConfig.Android_ID, "uniqueId", TelroliaConfig.Unique_ID);
	}

	/** Update check of this client: data {clientVersion (0: none), updateUrl, updateModel, isForce, updateContent}. */
	public static String getCheckUpdateUrl() {
		return url("/operation/client/check-update.action", "gameCode", TelroliaConfig.gameId,
				"channelCode", TelroliaConfig.channel, "clientType", TelroliaConfig.ctype,
				"clientVersion", TelroliaConfig.version);
	}

	/** Check that a session is still valid. */
	public static String getSessionValidateUrl(String sid) {
		return url("/operation/player/validate.action", "sessionId", sid, "gameCode", TelroliaConfig.gameId);
	}

	/** Creates an order on the operation server; its number, or null on failure. */
	public static String getOrder(String roleId, String amount, String propsId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", User.getToken());
		params.put("sessionId", User.getSid());
		params.put("gameCode", TelroliaConfig.gameId);
		params.put("channelCode", TelroliaConfig.channel);
		params.put("clientType", TelroliaConfig.ctype);
		params.put("areaCode", User.getAreaKey());
		params.put("roleId", roleId);
		params.put("amount", amount);
		params.put("propsId", propsId);
		params.put("passageCode", TelroliaConfig.passageCode);
		params.put("mode", TelroliaConfig.firstName);
		return order(HttpUtil.get(TelroliaConfig.grit + "/operation/charge/order.action", params));
	}

	/** Turns the game's own order into one for the pay channel; its number, or null on failure. */
	public static String getThirdOrder(String order, String amount, String passageCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", User.getToken());
		params.put("order", order);
		params.put("amount", amount);
		params.put("passageCode", passageCode);
		params.put("gameCode", TelroliaConfig.gameId);
		params.put("channelCode", TelroliaConfig.channel);
		return order(HttpUtil.get(TelroliaConfig.grit + "/operation/charge/third-order.action", params));
	}

	/** One page of the player's charge history: the server's whole answer, or null on failure. */
	public static String queryChargeHistory(int page, int pageSize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", User.getToken());
		params.put("gameCode", TelroliaConfig.gameId);
		params.put("currentPage", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		return HttpUtil.get(TelroliaConfig.grit + "/operation/charge/history.action", params);
	}

	private static String order(String result) {
		if (result == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.optInt("code", -10000) == Constants.HTTP_LINK_CODE_SUCCESS && json.has("data")) {
				return json.getJSONObject("data").optString("order", null);
			}
			Log.i(TAG, "order refused: " + json.optString("message"));
		} catch (Exception e) {
			Log.e(TAG, "order answer: " + result, e);
		}
		return null;
	}

	/** grit + path with the given name/value pairs as its query; null values are left out. */
	private static String url(String path, String... pairs) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		return HttpUtil.url(TelroliaConfig.grit + path, params);
	}
}
