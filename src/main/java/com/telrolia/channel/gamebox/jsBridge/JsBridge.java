/*
 * Receives JSON messages from the H5 page and turns them into SDK callbacks, account state and
 * WebActivity commands. The page calls notify with a JSON string, and notify dispatches on its
 * "type" field to one handler per message kind. Most handlers read optional fields with defaults,
 * post HANDLE_WHAT_FINISHACT to WebActivity's static handler, update the static GameboxAcc and
 * User state, and send one SPCallback through the SDK controller. updateAcc and loginReload
 * instead post HANDLE_WHAT_RELOADURL with a URL chosen by the "notification" field. Successful
 * logins also show the float toolkit on the UI thread when TelroliaConfig.needTool is set.
 */
package com.telrolia.channel.gamebox.jsBridge;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.telrolia.channel.gamebox.GameBoxSPInsertImpl;
import com.telrolia.channel.gamebox.GameboxAcc;
import com.telrolia.channel.gamebox.GameboxConfig;
import com.telrolia.channel.gamebox.view.WebActivity;
import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaAccount;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.UI.floatToolkit.FloatToolkit;
import com.telrolia.sdk.callback.MsgBundle;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields beyond the log tag; all handlers act through static members of
 * WebActivity, GameboxAcc, User, TelroliaConfig and TelroliaSDK.
 */
public class JsBridge {
	/**
	 * Log tag used by setPassageRecharge and notify; the other handlers log under their own tags
	 * or not at all.
	 */
	public static final String LOGTAG = "JsBridge";

	/**
	 * 告诉原生层退出SDK操作
	 */
	public void exit(JSONObject object) {

		// Code defaults to "0", so an exit message without "code" parses as 0 and goes to the exit
		// type unless one of the three exit code constants equals 0.
		String code = "0";
		String msg = "";
		try {
			if (object != null && object.has("code")) {
				code = object.getString("code");
			}
			if (object != null && object.has("msg")) {
				msg = object.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The finish message is posted before the type is worked out, so the web activity is asked
		// to close whatever the code is.
		WebActivity.handler.sendEmptyMessage(GameboxConfig.HANDLE_WHAT_FINISHACT);

		// The numeric code picks the callback type: a code equal to CALLBACK_CODE_EXIT_SERVER
		// gives CALLBACK_TYPE_SERVER, and a code matching none of the three exit codes gives
		// CALLBACK_TYPE_EXIT; the same number is then passed through unchanged as the callback
		// code.
		int type = Integer.parseInt(code) == Constants.CALLBACK_CODE_EXIT_LOGIN ? Constants.CALLBACK_TYPE_LOGIN
				: Integer.parseInt(code) == Constants.CALLBACK_CODE_EXIT_SERVER ? Constants.CALLBACK_TYPE_SERVER
						: Integer.parseInt(code) == Constants.CALLBACK_CODE_EXIT_RECHARGE ? Constants.CALLBACK_TYPE_RECHARGE
								: Constants.CALLBACK_TYPE_EXIT;
		SPCallback callback = new SPCallback(type, Integer.parseInt(code), msg);

		TelroliaSDK.getController().sendMSG(callback);
	}

	/**
	 * 告诉原生层用户信息
	 */
	public void updateAcc(JSONObject object) {

		// Guest defaults to "0"; missing fields stay empty strings and still overwrite the stored
		// account below.
		String Account = "";
		String Pwd = "";
		String guest = "0";
		String notification = "";
		try {
			if (object != null && object.has("account")) {
				Account = object.getString("account");
			}
			if (object != null && object.has("pwd")) {
				Pwd = object.getString("pwd");
			}
			if (object != null && object.has("guest")) {
				guest = object.getString("guest");
			}
			if (object != null && object.has("notification")) {
				notification = object.getString("notification");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Stores the account before the reload is decided, so it is saved even when no reload
		// message is sent.
		GameboxAcc.setGameboxAcc(Account, Pwd, guest);

		// The three notifications map to URL and arg1 pairs (pay list 2, server 4, user center 14)
		// that WebActivity's handler reads; an unknown or empty notification leaves obj null.
		Message message = Message.obtain();
		message.what = GameboxConfig.HANDLE_WHAT_RELOADURL;
		if(notification.equals("Telrolia_Start_Paylist")) {
			// For the pay list, isOperated equal to 0 loads the pay list URL, and any other value
			// loads the charge list URL.
			message.obj = TelroliaConfig.isOperated == 0 ? GameBoxSPInsertImpl
					.getPayListUrl() : GameBoxSPInsertImpl.getChargeListUrl();
			message.arg1 = 2;
		}else if(notification.equals("Telrolia_Start_Server")) {
			message.obj = GameBoxSPInsertImpl
					.getServerUrl();
			message.arg1 = 4;
		}else if(notification.equals("Telrolia_Start_UserCenter")) {
			message.obj = GameBoxSPInsertImpl
					.getUserCenterUrl();
			message.arg1 = 14;
		}
		// Nothing is posted when the notification matched no case or the chosen URL getter
		// returned null.
		if (message.obj != null) {
			WebActivity.handler.sendMessage(message);
		}
	}

	/**
	 * 将登陆结果传递给原生层
	 */
	public void setLoginResult(JSONObject object) {
		// grade and playerGrade are read with getInt after every string field, so a non-integer
		// grade throws after the strings are already set and leaves playerGrade at 0.
		String code = "",msg = "",username = "", sid = "", token = "", pwd = "", guest = "0",uid="";
		int grade = 0,playerGrade = 0;
		try {
			if (object != null && object.has("code")) {
				code = object.getString("code");
			}
			if (object != null && object.has("msg")) {
				msg = object.getString("msg");
			}
			if (object != null && object.has("username")) {
				username = object.getString("username");
			}
			if (object != null && object.has("sid")) {
				sid = object.getString("sid");
			}
			if (object != null && object.has("token")) {
				token = object.getString("token");
			}
			if (object != null && object.has("pwd")) {
				pwd = object.getString("pwd");
			}
			if (object != null && object.has("guest")) {
				guest = object.getString("guest");
			}
			if (object != null && object.has("uid")) {
				uid = object.getString("uid");
			}

			if (object != null && object.has("grade")) {
				grade = object.getInt("grade");
			}
			if (object != null && object.has("playerGrade")) {
				playerGrade = object.getInt("playerGrade");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		WebActivity.handler.sendEmptyMessage(GameboxConfig.HANDLE_WHAT_FINISHACT);
		SPCallback callback;
		// Only the exact string "0" counts as success; a missing code stays "" and takes the
		// failure branch with the page's msg.
		if (code.equals("0")) {
			// The username goes into the bundle under "unm". This path saves the account in
			// GameboxAcc but does not write the User fields the way quickLogin and loginReload do.
			MsgBundle bundle = new MsgBundle();
			bundle.put("unm", username);
			bundle.put("sid", sid);
			bundle.put("token", token);
			bundle.put("grade", grade);
			bundle.put("uid", uid);
			bundle.put("playerGrade", playerGrade);
			GameboxAcc.setGameboxAcc(username, pwd, guest);
			callback = new SPCallback(
					Constants.CALLBACK_TYPE_LOGIN,
					Constants.CALLBACK_CODE_LOGIN_SUCCESS, "登录成功", bundle);
			// The success dialog is shown before the float toolkit is scheduled and before the
			// callback is sent.
			MBTipShowUtil.showTextDialog("登录成功");
			if(TelroliaConfig.needTool){
				showFloatToolkit();
			}
			
		} else {
			callback = new SPCallback(
					Constants.CALLBACK_TYPE_LOGIN,
					Constants.CALLBACK_CODE_LOGIN_FAIL, msg);
		}

		TelroliaSDK.getController().sendMSG(callback);
	}


	/**
	 * 将游戏充值参数传递给UI层
	 */
	@JavascriptInterface
	public void setRechargeResult(String code, String msg) {
		// Exposed to the page directly with two string arguments rather than going through notify;
		// the activity is asked to finish before the result is reported.
		WebActivity.handler.sendEmptyMessage(GameboxConfig.HANDLE_WHAT_FINISHACT);
		SPCallback callback;
		// Success sends a fixed message and drops the page's msg; any other code forwards msg with
		// the recharge-fail code.
		if (code.equals("0")) {
			callback = new SPCallback(
					Constants.CALLBACK_TYPE_RECHARGE,
					Constants.CALLBACK_CODE_RECHARGE_SUCCESS, "提交成功");
		} else {
			callback = new SPCallback(
					Constants.CALLBACK_TYPE_RECHARGE,
					Constants.CALLBACK_CODE_RECHARGE_FAIL, msg);
		}

		TelroliaSDK.getController().sendMSG(callback);
	}
	
	/**
	 * 将游戏快速注册登录结果传递给原生层
	 */
	public void quickLogin(JSONObject object) {
		// Handles a combined register-and-login that also carries a chosen server: it stores the
		// account like a login but reports a server-selection callback with the same bundle layout
		// as setServerlistResult.
		Log.i("quickLogin",object.optString("code"));
		String code = "",msg = "",username = "", sid = "", token = "", pwd = "", guest = "0",uid="";
		int grade = 0,playerGrade = 0;
		String targetKey = "",targetId = "",targetName = "",targetURL = "",resourceURL = "",serverVersion = "",clientType = "",miniClientVersion = "",clientUpdateURL = "",targetStatus = "",lastClientVersion = "";
		try {
			if (object != null && object.has("code")) {
				code = object.getString("code");
			}
			if (object != null && object.has("msg")) {
				msg = object.getString("msg");
			}
			if (object != null && object.has("username")) {
				username = object.getString("username");
			}
			if (object != null && object.has("sid")) {
				sid = object.getString("sid");
			}
			if (object != null && object.has("token")) {
				token = object.getString("token");
			}
			if (object != null && object.has("pwd")) {
				pwd = object.getString("pwd");
			}
			if (object != null && object.has("guest")) {
				guest = object.getString("guest");
			}
			if (object != null && object.has("uid")) {
				uid = object.getString("uid");
			}

			if (object != null && object.has("grade")) {
				grade = object.getInt("grade");
			}
			if (object != null && object.has("playerGrade")) {
				playerGrade = object.getInt("playerGrade");
			}

			if (object != null && object.has("targetId")) {
				targetId = object.getString("targetId");
			}
			if (object != null && object.has("targetName")) {
				targetName = object.getString("targetName");
			}
			if (object != null && object.has("targetURL")) {
				targetURL = object.getString("targetURL");
			}
			if (object != null && object.has("resourceURL")) {
				resourceURL = object.getString("resourceURL");
			}
			if (object != null && object.has("serverVersion")) {
				serverVersion = object.getString("serverVersion");
			}
			if (object != null && object.has("miniClientVersion")) {
				miniClientVersion = object.getString("miniClientVersion");
			}
			if (object != null && object.has("clientType")) {
				clientType = object.getString("clientType");
			}
			if (object != null && object.has("clientUpdateURL")) {
				clientUpdateURL = object.getString("clientUpdateURL");
			}
			if (object != null && object.has("targetStatus")) {
				targetStatus = object.getString("targetStatus");
			}
			if (object != null && object.has("lastClientVersion")) {
				lastClientVersion = object.getString("lastClientVersion");
			}
			if (object != null && object.has("targetKey")) {
				targetKey = object.getString("targetKey");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		WebActivity.handler.sendEmptyMessage(GameboxConfig.HANDLE_WHAT_FINISHACT);
		SPCallback callback;
		// On success the account is written to both GameboxAcc and User before the float toolkit
		// and the callback, so code run by the callback can already read User.
		if ("0".equals(code)) {
			GameboxAcc.setGameboxAcc(username, pwd, guest);
			User.setSid(sid);
			User.setUsername(username);
			User.setUid(uid);
			User.setPwd(pwd);
			User.setToken(token);
			User.setGrade(grade);
			User.setPlayerGrade(playerGrade);
			if(TelroliaConfig.needTool){
				showFloatToolkit();
			}
			MsgBundle bundle = new MsgBundle();
			// Several keys are renamed for receivers (serverVersion to targetVersion, targetStatus
			// to targetState, lastClientVersion to lowestClientVersion, miniClientVersion to
			// miniCleintVersion); keep them identical to setServerlistResult.
			bundle.put("targetId", targetId);
			bundle.put("targetName", targetName);
			bundle.put("targetURL", targetURL);
			bundle.put("resourceURL", resourceURL);
			bundle.put("targetVersion", serverVersion);
			bundle.put("miniCleintVersion", miniClientVersion);
			bundle.put("clientType", clientType);
			bundle.put("clientUpdateURL", clientUpdateURL);
			bundle.put("targetState", targetStatus);
			bundle.put("lowestClientVersion", lastClientVersion);
			bundle.put("targetKey",targetKey);
			
			callback = new SPCallback(
					Constants.CALLBACK_TYPE_SERVER,
					Constants.CALLBACK_CODE_SERVER_SUCCESS, "区服选择成功", bundle);
			
		} else {
			// On failure neither GameboxAcc nor User is touched and only msg is passed on.
			callback = new SPCallback(
					Constants.CALLBACK_TYPE_SERVER,
					Constants.CALLBACK_CODE_SERVER_FAIL, msg);
		}

		TelroliaSDK.getController().sendMSG(callback);
	}

	/**
	 * loginReload
	 */
	public void loginReload(JSONObject object) {
		// Restores a session without checking any result code: account and User fields are
		// overwritten with whatever arrived, and no finish message or SPCallback is sent.
		Log.i("loginReload",object.optString("notification"));
		String Username = "",Pwd = "",guest = "0",uid="";
		String notification = "";
		int playerGrade = 0;
		String sid = "";
		String token = "";
		int grade = 0;

		try {
			if (object != null && object.has("username")) {
				Username = object.getString("username");
			}
			if (object!=null && object.has("sid")) {
				sid = object.getString("sid");
			}
			if (object!=null && object.has("token")) {
				token = object.getString("token");
			}
			if (object!=null && object.has("pwd")) {
				Pwd = object.getString("pwd");
			}
			if (object != null && object.has("guest")) {
				guest = object.getString("guest");
			}
			if (object != null && object.has("uid")) {
				uid = object.getString("uid");
			}

			if (object != null && object.has("grade")) {
				grade = object.getInt("grade");
			}
			if (object != null && object.has("notification")) {
				notification = object.getString("notification");
			}
			if (object != null && object.has("playerGrade")) {
				playerGrade = object.getInt("playerGrade");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The User fields are set from parsed values, so missing keys reset them to empty strings
		// or 0.
		GameboxAcc.setGameboxAcc(Username, Pwd, guest);
		User.setSid(sid);
		User.setUsername(Username);
		User.setUid(uid);
		User.setPwd(Pwd);
		User.setToken(token);
		User.setGrade(grade);
		User.setPlayerGrade(playerGrade);
		// The float toolkit is scheduled on every reload while needTool is set.
		if (TelroliaConfig.needTool) {
			showFloatToolkit();
		}

		// Chooses the reload target with the same notification, URL and arg1 rules as updateAcc.
		Message message = Message.obtain();
		message.what = GameboxConfig.HANDLE_WHAT_RELOADURL;
		if(notification.equals("Telrolia_Start_Paylist")){
			message.obj = TelroliaConfig.isOperated == 0 ? GameBoxSPInsertImpl
					.getPayListUrl() : GameBoxSPInsertImpl.getChargeListUrl();
			message.arg1 = 2 ;
		}else if(notification.equals("Telrolia_Start_Server")){
			message.obj = GameBoxSPInsertImpl
					.getServerUrl();
			message.arg1 = 4 ;
		}else if(notification.equals("Telrolia_Start_UserCenter")){
			message.obj = GameBoxSPInsertImpl
					.getUserCenterUrl();
			message.arg1 = 14 ;
		}		
		
		if (message.obj != null) {
			WebActivity.handler.sendMessage(message);
		}
	}


	/**
	 * 将游戏充值通道传递给UI层
	 */
	public void setPassageRecharge(JSONObject object) {
		Log.i(LOGTAG, "setPassageRecharge充值通道回传");
		// The page's "passage" field becomes "mode"; the other names are lowercased in the bundle,
		// for example modeParam is stored as "modeparam".
		String mode = "", order = "", amount = "", modeName = "", modeParam = "", modeDec = "", merchantId = "", merchantParam = "", merchantDec = "";
		try {
			if (object != null && object.has("order")) {
				order = object.getString("order");
			}
			if (object != null && object.has("passage")) {
				mode = object.getString("passage");
			}
			if (object != null && object.has("amount")) {
				amount = object.getString("amount");
			}
			if (object != null && object.has("modeName")) {
				modeName = object.getString("modeName");
			}
			if (object != null && object.has("modeParam")) {
				modeParam = object.getString("modeParam");
			}
			if (object != null && object.has("modeDec")) {
				modeDec = object.getString("modeDec");
			}
			if (object != null && object.has("merchantId")) {
				merchantId = object.getString("merchantId");
			}
			if (object != null && object.has("merchantParam")) {
				merchantParam = object.getString("merchantParam");
			}
			if (object != null && object.has("merchantDec")) {
				merchantDec = object.getString("merchantDec");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The activity is asked to finish before the bundle is built, so the callback follows the
		// close request.
		WebActivity.handler.sendEmptyMessage(GameboxConfig.HANDLE_WHAT_FINISHACT);

		MsgBundle bundle = new MsgBundle();
		bundle.put("mode", mode);
		bundle.put("order", order);
		bundle.put("amount", amount);

		bundle.put("modename", modeName);
		bundle.put("modeparam", modeParam);
		bundle.put("modedec", modeDec);
		bundle.put("merchantid", merchantId);
		bundle.put("merchantparam", merchantParam);
		bundle.put("merchantdec", merchantDec);
		// Logs the whole incoming object, including order and merchant fields.
		Log.i(LOGTAG, "setPassageRecharge" + object);

		// Always reports CALLBACK_CODE_SUCCESS with an empty message; there is no failure branch
		// for a recharge passage.
		SPCallback callback = new SPCallback(
				Constants.CALLBACK_TYPE_RECHARGE_PASSAGE,
				Constants.CALLBACK_CODE_SUCCESS, "", bundle);

		TelroliaSDK.getController().sendMSG(callback);
	}

	/**
	 * 将游戏区服列表传递给原生层
	 */
	public void setServerlistResult(JSONObject object) {
		// Every field defaults to an empty string, so a message missing some keys still builds a
		// full bundle of empty values.
		String code = "", msg = "",targetId = "",targetName = "",targetURL = "",resourceURL = "",serverVersion = "",clientType = "",miniClientVersion = "",clientUpdateURL = "",targetStatus = "",lastClientVersion = "";
		String targetKey = "";
		
		try {
			if (object != null && object.has("code")) {
				code = object.getString("code");
			}
			if (object != null && object.has("msg")) {
				msg = object.getString("msg");
			}
			if (object != null && object.has("targetId")) {
				targetId = object.getString("targetId");
			}
			if (object != null && object.has("targetName")) {
				targetName = object.getString("targetName");
			}
			if (object != null && object.has("targetURL")) {
				targetURL = object.getString("targetURL");
			}
			if (object != null && object.has("resourceURL")) {
				resourceURL = object.getString("resourceURL");
			}
			if (object != null && object.has("serverVersion")) {
				serverVersion = object.getString("serverVersion");
			}
			if (object != null && object.has("miniClientVersion")) {
				miniClientVersion = object.getString("miniClientVersion");
			}
			if (object != null && object.has("clientType")) {
				clientType = object.getString("clientType");
			}
			if (object != null && object.has("clientUpdateURL")) {
				clientUpdateURL = object.getString("clientUpdateURL");
			}
			if (object != null && object.has("targetStatus")) {
				targetStatus = object.getString("targetStatus");
			}
			if (object != null && object.has("lastClientVersion")) {
				lastClientVersion = object.getString("lastClientVersion");
			}
			if (object != null && object.has("targetKey")) {
				targetKey = object.getString("targetKey");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		WebActivity.handler.sendEmptyMessage(GameboxConfig.HANDLE_WHAT_FINISHACT);
		SPCallback callback;
		// "0".equals keeps the check on the constant side; a missing code stays "" and reports
		// CALLBACK_CODE_SERVER_FAIL.
		if ("0".equals(code)) {
			MsgBundle bundle = new MsgBundle();
			bundle.put("targetId", targetId);
			bundle.put("targetName", targetName);
			bundle.put("targetURL", targetURL);
			bundle.put("resourceURL", resourceURL);
			bundle.put("targetVersion", serverVersion);
			bundle.put("miniCleintVersion", miniClientVersion);
			bundle.put("clientType", clientType);
			bundle.put("clientUpdateURL", clientUpdateURL);
			bundle.put("targetState", targetStatus);
			bundle.put("lowestClientVersion", lastClientVersion);
			bundle.put("targetKey",targetKey);
			
			callback = new SPCallback(
					Constants.CALLBACK_TYPE_SERVER,
					Constants.CALLBACK_CODE_SERVER_SUCCESS, "区服选择成功", bundle);
			
		} else {
			// The failure callback carries only msg and no bundle.
			callback = new SPCallback(
					Constants.CALLBACK_TYPE_SERVER,
					Constants.CALLBACK_CODE_SERVER_FAIL, msg);
		}

		TelroliaSDK.getController().sendMSG(callback);
	}

	/**
	 * The page calls in on its JavaScript thread; the float window is added on the UI thread.
	 */
	private void showFloatToolkit() {
		// The config position values are read when the runnable runs on the UI thread, not when it
		// is posted.
		TelroliaSDK.getContext().runOnUiThread(new Runnable() {
			public void run() {
				FloatToolkit.createFloatView(TelroliaConfig.toolLocation,
						TelroliaConfig.toolLocation_x, TelroliaConfig.toolLocation_y, true);
			}
		});
	}

	/**
	 * 用以解析来自H5的js调用
	 * 
	 * @param JsonStr
	 */
	@JavascriptInterface
	public void notify(String JsonStr) {
		try {
			// The string is parsed twice, once only for this log line; malformed JSON throws here
			// and goes straight to the catch, so no handler runs.
			Log.i(LOGTAG, ",quartz回调:" + new JSONObject(JsonStr).optString("type"));

			JSONObject object = new JSONObject(JsonStr);
			// Messages without "type", or with a type matching no case (compared ignoring case),
			// are dropped with no callback.
			if (object.has("type")) {
				String method = object.getString("type");
				if ("exit".equalsIgnoreCase(method)) {
					// 退出操作
					exit(object);
				} else if ("updateAcc".equalsIgnoreCase(method)) {
					// 返回账号信息
					updateAcc(object);

				} else if ("login".equalsIgnoreCase(method)) {
					// 返回登录信息

					setLoginResult(object);

				} else if ("rechargePassage".equalsIgnoreCase(method)) {
					// 返回充值信息
					setPassageRecharge(object);
				} else if ("server".equalsIgnoreCase(method)) {
					// 返回游戏区服列表选择信息
					setServerlistResult(object);
				} else if ("quickLogin".equalsIgnoreCase(method)) {
					// quickLogin, loginReload and openWin are public and bindAccount is private,
					// but all four are reached from the page only through this dispatch.
					quickLogin(object);
				}else if ("loginReload".equalsIgnoreCase(method)) {
					loginReload(object);
				}else if ("openWin".equalsIgnoreCase(method)) {
					openWin(object);
				}else if ("bindAccount".equalsIgnoreCase(method)) {
					bindAccount(object);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
			/**
			 * 打开一个新的页面
			 */
			public void openWin(JSONObject object) {
				// Reads only "url"; a read failure leaves it empty, which the blank check below
				// treats like a missing url.
				String url = "";
				if(null != object && object.has("url")){
					try {
						url = object.getString("url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A blank url returns before the controller call; no finish message is sent, so
				// the current page stays open.
				if(Validator.isBlank(url)){
					return;
				}
				TelroliaSDK.getController().openWindow(url);
			}
			
			/**
			 * 账号绑定成功接口
			 */
			private void bindAccount(JSONObject object) {
				// Each field defaults to an empty string, so bind always receives all three keys.
				String notification = "";
				String roleId = "";
				String order = "";

				try {
					if (null != object && object.has("notification")) {
						notification = object.getString("notification");
					}
					if (null != object && object.has("roleId")) {
						roleId = object.getString("roleId");
					}
					if (null != object && object.has("order")) {
						order = object.getString("order");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Finishes the web activity before handing the result to TelroliaAccount.bind.
				WebActivity.handler
						.sendEmptyMessage(GameboxConfig.HANDLE_WHAT_FINISHACT);
				// Unlike the other handlers this builds an Android Bundle rather than a MsgBundle
				// and sends no SPCallback.
				Bundle data = new Bundle();
				data.putString("notification", notification);
				data.putString("roleId", roleId);
				data.putString("order", order);
				TelroliaAccount.bind(data);

			}

}
