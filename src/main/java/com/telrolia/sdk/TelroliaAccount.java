/*
 * Opens the account screens from the shared SDK context, after first closing the activities the
 * SDK tracks. The login entry picks the quick-login screen when a setting is stored under the
 * current gamebox account's area key, and the full login screen otherwise. The bind entry forwards
 * the caller's extras to the binding screen.
 */
package com.telrolia.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.telrolia.channel.gamebox.GameboxAcc;
import com.telrolia.sdk.account.BindingActivity;
import com.telrolia.sdk.account.LoginActivity;
import com.telrolia.sdk.account.QuickLoginActivity;
import com.telrolia.sdk.util.TelroliaSetting;
import com.telrolia.sdk.util.Validator;

public class TelroliaAccount {

	/**
	 * 启动登录界面
	 */
	public static void startLogin() {
		//清除缓存的activity
		TelroliaSDK.clearActivity();

		Intent intent;
		String[] arr =GameboxAcc.getGameboxAcc();
		String clientData = null;
		// Only a three-element result is used; null or any other length leaves clientData null,
		// which leads to the full login.
		if(arr != null && arr.length == 3){
			//arr[0]为acc。
			clientData = (String) TelroliaSetting.get("areaKey_" + arr[0]);
		}

		// A blank stored value also falls through to LoginActivity.
		if(!Validator.isBlank(clientData)){
			intent = new Intent(TelroliaSDK.context, QuickLoginActivity.class);

		}else{
			intent = new Intent(TelroliaSDK.context, LoginActivity.class);
		}

		TelroliaSDK.context.startActivity(intent);
	}

	/**
	 * 启动绑定界面
	 */
	public static void bind(Bundle bundle) {
		//清除缓存的activity
		TelroliaSDK.clearActivity();

		Intent intent = new Intent();
		intent.setClass(TelroliaSDK.context, BindingActivity.class);
		intent.putExtras(bundle);
		TelroliaSDK.context.startActivity(intent);
	}
}
