package com.telrolia.sdk.pipe.core;

import android.util.Log;

import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.callback.MsgBundle;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.http.HttpUtil;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * One request to the SDK's core servers, run on a worker thread. The mode (Constants.CORECONTROLL_*)
 * decides what the answer {code, message, data} does: LOGIN reports the login to the game
 * (data: sessionId, uid, token, userName, grade, playerGrade), VALIDATE only logs the session
 * check, ACTIVITY remembers a done activation. tip names the request in logs and messages.
 */
public class CoreHttpController implements Runnable {
	private static final String TAG = "CoreHttpController";

	public int mode;
	public String url;
	public Map<String, String> params;
	public String tip;

	public CoreHttpController(int mode, String url, Map<String, String> params, String tip) {
		this.mode = mode;
		this.url = url;
		this.params = params;
		this.tip = tip;
	}

	@Override
	public void run() {
		String label = tip == null ? "mode " + mode : tip;
		String result = HttpUtil.get(url, params);
		Log.i(TAG, label + ": " + result);
		JSONObject json = null;
		int code = -1;
		String message = null;
		try {
			if (!Validator.isBlank(result)) {
				json = new JSONObject(result);
				code = json.optInt("code", -1);
				message = json.optString("message", null);
			}
		} catch (Exception e) {
			Log.e(TAG, label + ": bad answer", e);
		}

		if (mode == Constants.CORECONTROLL_ACTIVITY) {
			if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
				TelroliaSDK.setActivity();
			}
		} else if (mode == Constants.CORECONTROLL_VALIDATE) {
			Log.i(TAG, label + ": session " + (code == Constants.HTTP_LINK_CODE_SUCCESS ? "valid" : "not valid (" + code + ", " + message + ")"));
		} else if (mode == Constants.CORECONTROLL_LOGIN) {
			if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
				JSONObject data = json.optJSONObject("data");
				if (data == null) {
					data = new JSONObject();
				}
				MsgBundle mb = new MsgBundle();
				mb.put("sid", data.optString("sessionId", null));
				mb.put("uid", data.optString("uid", null));
				mb.put("token", data.optString("token", null));
				mb.put("unm", data.optString("userName", null));
				mb.put("grade", data.optInt("grade"));
				mb.put("playerGrade", data.optInt("playerGrade"));
				TelroliaSDK.getController().sendMSG(new SPCallback(Constants.CALLBACK_TYPE_LOGIN, Constants.CALLBACK_CODE_LOGIN_SUCCESS, message, mb));
			} else {
				String text = Validator.isBlank(message) ? label + "失败" : message;
				MBTipShowUtil.showTextDialog(text);
				TelroliaSDK.getController().sendMSG(new SPCallback(Constants.CALLBACK_TYPE_LOGIN, Constants.CALLBACK_CODE_LOGIN_FAIL, text));
			}
		}
	}
}
