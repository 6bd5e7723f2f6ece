/*
 * Opens the server list screen from the shared SDK context after closing the activities the SDK
 * tracks.
 */
package com.telrolia.sdk;

import android.content.Intent;

import com.telrolia.sdk.server.ServerActivity;

/**
 * 用来启动区服列表
 */
public class TelroliaServer {
	/**
	 * 启动区服列表界面
	 */
	public static void startServer() {
		//清除缓存的activity
		TelroliaSDK.clearActivity();
		
		Intent intent = new Intent(TelroliaSDK.context, ServerActivity.class);
		TelroliaSDK.context.startActivity(intent);		
	}
}
