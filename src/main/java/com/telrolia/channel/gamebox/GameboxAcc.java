/*
 * Keeps one Gamebox account in an SDK file as a single comma-joined string "account,password,quick
 * flag". It writes, reads back by splitting on commas, and deletes that file. A comma inside a
 * field produces extra fields, which callers requiring exactly three treat as no usable account.
 */
package com.telrolia.channel.gamebox;

import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.util.fileIO.TelroliaFileOper;

/**
 * Gamebox账号<br>
 * 
 */
public class GameboxAcc {

	// 账号文件名称
	public static String ACC_FILENAME = "telrolia_gamebox_acc";

	/**
	 * 设置gamebox账号<br>
	 * 格式：账号,密码,是否为快速登录的账号(快速登录：1；非快速登录：0)<br>
	 */
	public static void setGameboxAcc(String account, String password, String userType) {
		TelroliaFileOper.setFileContent(TelroliaSDK.getContext(), ACC_FILENAME, account+","+password+","+userType);
	}

	/**
	 * 获取gamebox账号<br>
	 * 
	 * @return 由字符串数组组成，格式：账号,密码,是否为快速登录的账号(快速登录：1；非快速登录：0)<br>
	 */
	public static String[] getGameboxAcc() {
		String acc = TelroliaFileOper.getFileContent(TelroliaSDK.getContext(), ACC_FILENAME);
		if (acc == null)
			return null;
		// Example: "bob,xyz,1" gives {bob, xyz, 1}. split drops trailing empty fields, so
		// "bob,xyz," gives only two elements.
		return acc.split(",");
	}
	
	
	/**
	 * 清空gamebox账号<br>
	 * 
	 */
	public static boolean clearGameboxAcc(){
		TelroliaFileOper.deleteFile(TelroliaSDK.getContext(), ACC_FILENAME);
		// Returns true whether or not a file existed or was removed.
		return true;
	}
	
}
