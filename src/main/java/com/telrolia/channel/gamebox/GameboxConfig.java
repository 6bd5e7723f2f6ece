/*
 * Shared message constants: string command names for login, quick login, registration and area
 * change, plus integer "what" codes for main-thread handler messages and user-center results.
 */
package com.telrolia.channel.gamebox;

public class GameboxConfig{
	/**
	 * 上下文无法通信消息
	 */
	public static final String CMD_WHAT_LOGIN = "login";
	public static final String CMD_WHAT_QUICK_LOGIN = "quickLogin";
	public static final String CMD_WHAT_REGISTER = "register";
	public static final String CMD_WHAT_CHANGE_AREA = "changeArea";
	
	/**
	 * 主线程消息
	 */
	public static final int HANDLE_WHAT_FINISHACT = 1;//呼叫主线程关闭指定Activity
	/**
	 * These codes are chained from 1, so RELOADURL is 2 and INDULGE is 3, the same number as
	 * HANDLE_WHAT_PHONE_CODE below.
	 */
	public static final int HANDLE_WHAT_RELOADURL = HANDLE_WHAT_FINISHACT+1;//呼叫主线程重新加载地址URL
	public static final int HANDLE_WHAT_INDULGE = HANDLE_WHAT_RELOADURL+1;//呼叫主线程触发防沉迷接口
	
	/**
	 * 上下文无法通信消息
	 */
	public static final int HANDLE_WHAT_SUCCESS = 10000;//成功
	public static final int HANDLE_WHAT_20106 = 20106;
	public static final int HANDLE_WHAT_20218 = 20218;
	public static final int HANDLE_WHAT_PHONE_CODE = 3;//用户中心手机绑定验证码返回
	public static final int HANDLE_WHAT_UC_BINDING_PHONE = 4;//绑定手机
	public static final int HANDLE_WHAT_EMAIL_CODE = 5;//用户中心邮箱绑定验证码返回
	public static final int HANDLE_WHAT_UC_BINDING_EMAIL = 6;//绑定邮箱
	public static final int HANDLE_WHAT_UC_CERTIFICATION = 7;//实名认证
	public static final int HANDLE_WHAT_20203 = 20203;
	
}
